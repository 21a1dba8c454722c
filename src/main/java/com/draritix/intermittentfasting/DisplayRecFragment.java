/*
 * Shows a statistics screen with three line charts for weight, fat and muscle and one bar chart,
 * covering a window of ShowingDays calendar days taken from the host MainActivity. onStart looks
 * up the views, picks the end day (the last stored record day, or today), writes the start, middle
 * and end day labels, sizes the chart areas from the display and then draws. The period label
 * texts are the shared state: drawLineCharts and the previous and next buttons parse them back
 * into dates, so they must be filled before any drawing. A touch on any chart turns its x position
 * into a day column, passes that column to all four background views and fills the selected-day
 * value texts.
 */
package com.draritix.intermittentfasting;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

/**
 * Must be hosted by MainActivity, because onStart, the click and touch handlers and the drawing
 * methods cast getActivity() or the attached context to it to read ShowingDays, dataList,
 * StartFastingTime and the bottom bar.
 */
public class DisplayRecFragment extends Fragment {

    /**
     * Set in onAttach. It is the context for every chart and background view built here, and
     * getScreenSize casts it to MainActivity to reach the window manager.
     */
    Context contxt;
    Handler handler = null;
    View view;
    /**
     * Pixel sizes of the chart areas. They stay zero until getScreenSize runs, which onStart calls
     * before the first draw.
     */
    int canvasW = 0;
    int canvasLineH = 0;
    int canvasBarH = 0;
    FrameLayout displayFrame;
    ScrollView displayRoot;
    LinearLayout switchDayFr;
    TextView startPeriodTxt, endPeriodTxt;
    FrameLayout toPreviPeriod, toNextPeriod;
    LinearLayout lineChartTitleFr, lineChartPart, canvasLiLayout, canvasLiBgLayout;
    TextView weightTopTxt, weightMiddleTxt, weightBottomTxt, selectedDayWeight;
    LinearLayout lineFatChartTitleFr, lineChartFatPart, canvasLiFatLayout, canvasLiFatBgLayout;
    TextView fatTopTxt, fatMiddleTxt, fatBottomTxt, selectedDayFat;
    LinearLayout lineMuscleChartTitleFr, lineChartMusclePart, canvasLiMuscleLayout, canvasLiMuscleBgLayout;
    TextView muscleTopTxt, muscleMiddleTxt, muscleBottomTxt, selectedDayMuscle;
    FrameLayout liTxtFrame, canvasLiFrame;
    FrameLayout liFatTxtFrame, canvasLiFatFrame;
    FrameLayout liMuscleTxtFrame, canvasLiMuscleFrame;
    FrameLayout barTxtFrame, canvasBarFrame;
    /**
     * Hours between the start day and the end day, computed as 24 * (ShowingDays - 1). Both end
     * days are shown, so ShowingDays 7 gives 144 hours, six days apart. The starting value 24 * 30
     * is replaced in onStart.
     */
    int hoursOfDays = 24 * 30;
    LinearLayout dayFr;
    TextView startDayTxt, middleDayTxt, endDayTxt;
    LinearLayout barChartTitleFr, barChartPart, canvasBarLayout, canvasBarBgLayout;
    /**
     * formatTime parses a day text joined with a time of day to give each chart its range.
     * formatDay reads and writes the yyyy-MM-dd period labels, formatDayMonth writes the short
     * MM-dd labels, and formatY gives the year passed to readAllRec. None of them is given a
     * locale, so they use the device defaults.
     */
    SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
    SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat formatDayMonth = new SimpleDateFormat("MM-dd");
    SimpleDateFormat formatY = new SimpleDateFormat("yyyy");
    /**
     * Day text of the last stored record, or of today, in yyyy-MM-dd form. onStart sets it only
     * when StartFastingTime is null.
     */
    String latestDay = "";

    /**
     * Only inflates the layout. The views are looked up in onStart through getView(), so that
     * lookup, with the listeners and labels, is redone every time the fragment starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_display_rec, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contxt = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        // Everything runs inside one try. An exception at any step skips the remaining lookups,
        // label updates and the draw for this start.
        try {
            super.onStart();

            handler = new Handler();
            view = getView();
            // ShowingDays is read again at every start, so the window goes back to its default
            // length and end day each time the fragment starts.
            hoursOfDays = 24 * (((MainActivity) getActivity()).ShowingDays - 1);
            displayFrame = (FrameLayout) view.findViewById(R.id.displayFrame);
            displayRoot = (ScrollView) view.findViewById(R.id.displayRoot);
            switchDayFr = (LinearLayout) view.findViewById(R.id.switchDayFr);
            startPeriodTxt = (TextView) view.findViewById(R.id.startPeriodTxt);
            endPeriodTxt = (TextView) view.findViewById(R.id.endPeriodTxt);
            toPreviPeriod = (FrameLayout) view.findViewById(R.id.toPreviPeriod);
            toPreviPeriod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Calendar c = Calendar.getInstance();
                        // The window is taken from the start label's text, not from a stored date,
                        // so the labels are the only record of the current period. If the text
                        // cannot be parsed, the parse throws before any label changes and the
                        // catch leaves them all as they were.
                        Date startDate = formatDay.parse(startPeriodTxt.getText().toString());
                        c.setTime(startDate);
                        // Recomputed on every click, so a change to ShowingDays in the activity
                        // applies without restarting the fragment.
                        hoursOfDays = 24 * (((MainActivity) getActivity()).ShowingDays - 1);
                        // Moves the window back by exactly one span, so the old start day becomes
                        // the new end day and the two windows share that day. With ShowingDays 7
                        // this means 3 days to the middle label and 6 days to the new start. The
                        // steps are calendar days, so a daylight-saving change shifts no label.
                        c.add(Calendar.DATE, hoursOfDays * -1 / 2 / 24);
                        Date middleDate = c.getTime();
                        middleDayTxt.setText(formatDayMonth.format(middleDate));//day month
                        c.setTime(startDate);
                        c.add(Calendar.DATE, hoursOfDays * -1 / 24);
                        Date toDate = c.getTime();
                        // The end label copies the old start before the start label is
                        // overwritten. Swapping these steps would copy the new start instead.
                        endPeriodTxt.setText(startPeriodTxt.getText().toString());//yyyy-MM-dd
                        // Dropping the first five characters, the year and its dash, from a
                        // yyyy-MM-dd text leaves the same MM-dd form that formatDayMonth writes.
                        endDayTxt.setText(startPeriodTxt.getText().toString().substring(5));
                        startPeriodTxt.setText(formatDay.format(toDate));//yyyy-MM-dd
                        startDayTxt.setText(formatDayMonth.format(toDate));
                        // Drawing comes after all four labels change, because drawLineCharts reads
                        // the start and end labels for its date range.
                        drawLineCharts();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
            toNextPeriod = (FrameLayout) view.findViewById(R.id.toNextPeriod);
            toNextPeriod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Calendar c = Calendar.getInstance();
                        Date endDate = formatDay.parse(endPeriodTxt.getText().toString());
                        c.setTime(endDate);
                        hoursOfDays = 24 * (((MainActivity) getActivity()).ShowingDays - 1);
                        // Mirrors the previous-period handler, starting from the end label and
                        // adding days. With ShowingDays 7 the middle label lands 3 days and the
                        // new end 6 days after the old end, and the old end becomes the new start.
                        c.add(Calendar.DATE, hoursOfDays / 2 / 24);
                        Date middleDate = c.getTime();
                        middleDayTxt.setText(formatDayMonth.format(middleDate));
                        c.setTime(endDate);
                        c.add(Calendar.DATE, hoursOfDays / 24);
                        Date toDate = c.getTime();
                        // The start label takes the old end before the end label is overwritten,
                        // the same ordering as in the previous-period handler.
                        startPeriodTxt.setText(endPeriodTxt.getText().toString());
                        startDayTxt.setText(endPeriodTxt.getText().toString().substring(5));
                        endPeriodTxt.setText(formatDay.format(toDate));
                        endDayTxt.setText(formatDayMonth.format(toDate));
                        drawLineCharts();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
            lineChartTitleFr = (LinearLayout) view.findViewById(R.id.lineChartTitleFr);
            lineChartPart = (LinearLayout) view.findViewById(R.id.lineChartPart);
            liTxtFrame = (FrameLayout) view.findViewById(R.id.liTxtFrame);
            canvasLiFrame = (FrameLayout) view.findViewById(R.id.canvasLiFrame);
            canvasLiLayout = (LinearLayout) view.findViewById(R.id.canvasLiLayout);
            canvasLiLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only ACTION_DOWN picks a column. Returning true for every action consumes
                    // all events of the gesture on this layout.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        try {
                            // map the touch position to a day column
                            int cellWidth = canvasW / ((MainActivity) getActivity()).ShowingDays;
                            float posX = event.getX();
                            // Example: with canvasW 972 and ShowingDays 7, cellWidth is 138, so a
                            // touch at x 900 gives 900 / 138 = 6.5, truncated to column 6.
                            int selectedIndex = (int) (posX / cellWidth);
                            // Integer division leaves 972 - 7 * 138 = 6 pixels past the last cell.
                            // A touch at x 970 there gives column 7, which this clamp moves back
                            // to 6.
                            if (selectedIndex >= ((MainActivity) getActivity()).ShowingDays)
                                selectedIndex = ((MainActivity) getActivity()).ShowingDays - 1;
                            initCanvasBackground(selectedIndex);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    return true;
                }
            });
            canvasLiBgLayout = (LinearLayout) view.findViewById(R.id.canvasLiBgLayout);
            weightTopTxt = (TextView) view.findViewById(R.id.weightTopTxt);
            weightMiddleTxt = (TextView) view.findViewById(R.id.weightMiddleTxt);
            weightBottomTxt = (TextView) view.findViewById(R.id.weightBottomTxt);
            selectedDayWeight = (TextView) view.findViewById(R.id.selectedDayWeight);
            //fat
            lineFatChartTitleFr = (LinearLayout) view.findViewById(R.id.lineFatChartTitleFr);
            lineChartFatPart = (LinearLayout) view.findViewById(R.id.lineChartFatPart);
            liFatTxtFrame = (FrameLayout) view.findViewById(R.id.liFatTxtFrame);
            canvasLiFatFrame = (FrameLayout) view.findViewById(R.id.canvasLiFatFrame);
            canvasLiFatLayout = (LinearLayout) view.findViewById(R.id.canvasLiFatLayout);
            canvasLiFatLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        try {
                            // Same column mapping as the weight chart. All four handlers call
                            // initCanvasBackground, so one selection is shared by every chart.
                            int cellWidth = canvasW / ((MainActivity) getActivity()).ShowingDays;
                            float posX = event.getX();
                            int selectedIndex = (int) (posX / cellWidth);
                            if (selectedIndex >= ((MainActivity) getActivity()).ShowingDays)
                                selectedIndex = ((MainActivity) getActivity()).ShowingDays - 1;
                            initCanvasBackground(selectedIndex);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    return true;
                }
            });
            canvasLiFatBgLayout = (LinearLayout) view.findViewById(R.id.canvasLiFatBgLayout);
            fatTopTxt = (TextView) view.findViewById(R.id.fatTopTxt);
            fatMiddleTxt = (TextView) view.findViewById(R.id.fatMiddleTxt);
            fatBottomTxt = (TextView) view.findViewById(R.id.fatBottomTxt);
            selectedDayFat = (TextView) view.findViewById(R.id.selectedDayFat);
            //muscle
            lineMuscleChartTitleFr = (LinearLayout) view.findViewById(R.id.lineMuscleChartTitleFr);
            lineChartMusclePart = (LinearLayout) view.findViewById(R.id.lineChartMusclePart);
            liMuscleTxtFrame = (FrameLayout) view.findViewById(R.id.liMuscleTxtFrame);
            canvasLiMuscleFrame = (FrameLayout) view.findViewById(R.id.canvasLiMuscleFrame);
            canvasLiMuscleLayout = (LinearLayout) view.findViewById(R.id.canvasLiMuscleLayout);
            canvasLiMuscleLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        try {
                            // Same column mapping again, here for the muscle chart.
                            int cellWidth = canvasW / ((MainActivity) getActivity()).ShowingDays;
                            float posX = event.getX();
                            int selectedIndex = (int) (posX / cellWidth);
                            if (selectedIndex >= ((MainActivity) getActivity()).ShowingDays)
                                selectedIndex = ((MainActivity) getActivity()).ShowingDays - 1;
                            initCanvasBackground(selectedIndex);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    return true;
                }
            });
            canvasLiMuscleBgLayout = (LinearLayout) view.findViewById(R.id.canvasLiMuscleBgLayout);
            muscleTopTxt = (TextView) view.findViewById(R.id.muscleTopTxt);
            muscleMiddleTxt = (TextView) view.findViewById(R.id.muscleMiddleTxt);
            muscleBottomTxt = (TextView) view.findViewById(R.id.muscleBottomTxt);
            selectedDayMuscle = (TextView) view.findViewById(R.id.selectedDayMuscle);
            dayFr = (LinearLayout) view.findViewById(R.id.dayFr);
            startDayTxt = (TextView) view.findViewById(R.id.startDayTxt);
            middleDayTxt = (TextView) view.findViewById(R.id.middleDayTxt);
            endDayTxt = (TextView) view.findViewById(R.id.endDayTxt);
            barChartTitleFr = (LinearLayout) view.findViewById(R.id.barChartTitleFr);
            barChartPart = (LinearLayout) view.findViewById(R.id.barChartPart);
            barTxtFrame = (FrameLayout) view.findViewById(R.id.barTxtFrame);
            canvasBarFrame = (FrameLayout) view.findViewById(R.id.canvasBarFrame);
            canvasBarLayout = (LinearLayout) view.findViewById(R.id.canvasBarLayout);
            canvasBarLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        try {
                            // The bar chart has its own height but the same canvasW, so the same
                            // column width applies.
                            int cellWidth = canvasW / ((MainActivity) getActivity()).ShowingDays;
                            float posX = event.getX();
                            int selectedIndex = (int) (posX / cellWidth);
                            if (selectedIndex >= ((MainActivity) getActivity()).ShowingDays)
                                selectedIndex = ((MainActivity) getActivity()).ShowingDays - 1;
                            initCanvasBackground(selectedIndex);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                    return true;
                }
            });
            canvasBarBgLayout = (LinearLayout) view.findViewById(R.id.canvasBarBgLayout);
            // Both dates default to now. endDate is replaced only when StartFastingTime is null,
            // so otherwise the window ends today.
            Date startDate = new Date();
            Date endDate = new Date();
            if (((MainActivity) getActivity()).StartFastingTime == null) {
                // readAllRec gets only the current year, so the latest day is looked for among
                // that year's records, and the last entry of the returned array is taken as the
                // latest.
                JSONArray jsonList = ((MainActivity) getActivity()).readAllRec(formatY.format(startDate));
                // Falls back to today when the list is null or empty, or when its last entry has
                // no Day key.
                if (jsonList != null && jsonList.length() > 0 && jsonList.getJSONObject(jsonList.length() - 1).has("Day")) {
                    latestDay = jsonList.getJSONObject(jsonList.length() - 1).getString("Day");
                } else {
                    latestDay = formatDay.format(startDate);
                }
                // latestDay must be in yyyy-MM-dd form. A parse failure ends onStart in its catch
                // before any label is written.
                endDate = formatDay.parse(latestDay);
            }
            endPeriodTxt.setText(formatDay.format(endDate));//yyyy-MM-dd
            endDayTxt.setText(formatDayMonth.format(endDate));//MM-dd
            Calendar c = Calendar.getInstance();
            c.setTime(endDate);
            // Negative because the window is built backwards from the end date. Half of it, in
            // calendar days, lands on the middle label, and all of it on the start date.
            int seriesLength = hoursOfDays * -1;
            // With ShowingDays 7, seriesLength is -144, and -144 / 2 / 24 = -3. With ShowingDays
            // 8, -168 / 2 = -84 and -84 / 24 truncates toward zero to -3, so for an even day count
            // the middle label sits nearer the end day.
            c.add(Calendar.DATE, seriesLength / 2 / 24);
            Date middleDate = c.getTime();
            middleDayTxt.setText(formatDayMonth.format(middleDate));//day month
            c.setTime(endDate);
            // -144 / 24 = -6, so with ShowingDays 7 the start date is six days before the end
            // date, and the window covers seven labelled days.
            c.add(Calendar.DATE, seriesLength / 24);
            Date toDate = c.getTime();
            startPeriodTxt.setText(formatDay.format(toDate));//yyyy-MM-dd
            startDayTxt.setText(formatDayMonth.format(toDate));
            // Must run before drawLineCharts, because the charts and backgrounds are built with
            // canvasW, canvasLineH and canvasBarH, which stay zero until this sets them.
            getScreenSize();
            drawLineCharts();
            ((MainActivity) getActivity()).bottomBar.changeSelectedItem(2);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Sizes come from the whole display, not from the fragment's own bounds, so they are the same
     * whatever the surrounding layout measures to.
     */
    public void getScreenSize() {
        try {
            Display display = ((MainActivity) contxt).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            ((MainActivity) getActivity()).bottomBarFrame.measure(0, 0);
            int bottomBarW = ((MainActivity) getActivity()).bottomBarFrame.getMeasuredWidth();
            int bottomBarH = ((MainActivity) getActivity()).bottomBarFrame.getMeasuredHeight();
            switchDayFr.measure(0, 0);
            int switchDayFrW = switchDayFr.getMeasuredWidth();
            int switchDayFrH = switchDayFr.getMeasuredHeight();
            lineChartTitleFr.measure(0, 0);
            int lineChartTitleFrW = lineChartTitleFr.getMeasuredWidth();
            int lineChartTitleFrH = lineChartTitleFr.getMeasuredHeight();
            barChartTitleFr.measure(0, 0);
            int barChartTitleFrW = barChartTitleFr.getMeasuredWidth();
            int barChartTitleFrH = barChartTitleFr.getMeasuredHeight();
            dayFr.measure(0, 0);
            int dayFrW = dayFr.getMeasuredWidth();
            int dayFrH = dayFr.getMeasuredHeight();
            liTxtFrame.measure(0, 0);
            int liTxtFrameW = liTxtFrame.getMeasuredWidth();
            int liTxtFrameH = liTxtFrame.getMeasuredHeight();
            // Example on a 1080 x 2160 display: canvasW is 972 and canvasTotalH is 1296. Line
            // charts get 1296 * 20 / 100 = 259 and the bar chart 1296 * 40 / 100 = 518 after
            // truncation, which is 12% and 24% of the screen height.
            canvasW = screenWidth * 9 / 10;
            int canvasTotalH = screenHeight * 60 / 100;
            canvasBarH = canvasTotalH;
            canvasLineH = canvasTotalH * 20 / 100;
            canvasBarH = canvasTotalH * 40 / 100;
            canvasLiLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasW, canvasLineH));
            // Each chart layout and its background layout get the same width and height, so they
            // cover the same pixel area.
            canvasLiBgLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasW, canvasLineH));
            canvasLiFatLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasW, canvasLineH));
            canvasLiFatBgLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasW, canvasLineH));
            canvasLiMuscleLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasW, canvasLineH));
            canvasLiMuscleBgLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasW, canvasLineH));
            canvasBarLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasW, canvasBarH));
            canvasBarBgLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasW, canvasBarH));
            // The value label columns take a tenth of the screen width and the charts nine tenths,
            // so with 1080 pixels they get 108 and 972, which together fill the width.
            liTxtFrame.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 10, canvasLineH));
            liFatTxtFrame.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 10, canvasLineH));
            liMuscleTxtFrame.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 10, canvasLineH));
            barTxtFrame.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 10, canvasBarH));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Builds new chart views on every call instead of updating the old ones. Removing the children
     * first keeps one chart in each layout. Each range runs from 00:00:00 on the start day to
     * 23:59:59 on the end day, so both end days are fully included.
     */
    public void drawLineCharts() {
        try {
            // The pattern needs no integer digit and exactly two decimals, so 0.5 shows as ".50"
            // and 72.456 as "72.46".
            DecimalFormat DecFormat = new DecimalFormat(".00");
            if (canvasLiLayout.getChildCount() > 0)
                canvasLiLayout.removeAllViews();
            LineChartView lineChart = new LineChartView(contxt);
            lineChart.setMinimumHeight(canvasLineH);
            lineChart.setMinimumWidth(canvasW);
            lineChart.init("Weight", canvasW, canvasLineH, ((MainActivity) getActivity()).ShowingDays,
                    formatTime.parse(startPeriodTxt.getText().toString() + "_00:00:00"),
                    formatTime.parse(endPeriodTxt.getText().toString() + "_23:59:59"));
            // topLimit and bottomLimit are read only after init has run on this chart. The middle
            // label is their average, so limits of 80 and 60 give "70.00".
            weightTopTxt.setText(DecFormat.format(lineChart.topLimit));
            weightMiddleTxt.setText(DecFormat.format((lineChart.topLimit + lineChart.bottomLimit) / 2.0f));
            weightBottomTxt.setText(DecFormat.format(lineChart.bottomLimit));
            lineChart.invalidate();
            canvasLiLayout.addView(lineChart);
            if (canvasLiFatLayout.getChildCount() > 0)
                canvasLiFatLayout.removeAllViews();
            LineChartView lineChartFat = new LineChartView(contxt);
            lineChartFat.setMinimumHeight(canvasLineH);
            lineChartFat.setMinimumWidth(canvasW);
            // The three line charts differ only in the series name passed first to init, with the
            // same size, day count and range.
            lineChartFat.init("Fat", canvasW, canvasLineH, ((MainActivity) getActivity()).ShowingDays,
                    formatTime.parse(startPeriodTxt.getText().toString() + "_00:00:00"),
                    formatTime.parse(endPeriodTxt.getText().toString() + "_23:59:59"));
            fatTopTxt.setText(DecFormat.format(lineChartFat.topLimit));
            fatMiddleTxt.setText(DecFormat.format((lineChartFat.topLimit + lineChartFat.bottomLimit) / 2.0f));
            fatBottomTxt.setText(DecFormat.format(lineChartFat.bottomLimit));
            lineChartFat.invalidate();
            canvasLiFatLayout.addView(lineChartFat);
            if (canvasLiMuscleLayout.getChildCount() > 0)
                canvasLiMuscleLayout.removeAllViews();
            LineChartView lineChartMuscle = new LineChartView(contxt);
            lineChartMuscle.setMinimumHeight(canvasLineH);
            lineChartMuscle.setMinimumWidth(canvasW);
            lineChartMuscle.init("Muscle", canvasW, canvasLineH, ((MainActivity) getActivity()).ShowingDays,
                    formatTime.parse(startPeriodTxt.getText().toString() + "_00:00:00"),
                    formatTime.parse(endPeriodTxt.getText().toString() + "_23:59:59"));
            muscleTopTxt.setText(DecFormat.format(lineChartMuscle.topLimit));
            muscleMiddleTxt.setText(DecFormat.format((lineChartMuscle.topLimit + lineChartMuscle.bottomLimit) / 2.0f));
            muscleBottomTxt.setText(DecFormat.format(lineChartMuscle.bottomLimit));
            lineChartMuscle.invalidate();
            canvasLiMuscleLayout.addView(lineChartMuscle);
            if (canvasBarLayout.getChildCount() > 0)
                canvasBarLayout.removeAllViews();
            BarChartView barChart = new BarChartView(contxt);
            barChart.setMinimumHeight(canvasBarH);
            barChart.setMinimumWidth(canvasW);
            // The bar chart's init takes no series name, and no value labels are written for it.
            barChart.init(canvasW, canvasBarH, ((MainActivity) getActivity()).ShowingDays,
                    formatTime.parse(startPeriodTxt.getText().toString() + "_00:00:00"),
                    formatTime.parse(endPeriodTxt.getText().toString() + "_23:59:59"));
            barChart.invalidate();
            canvasBarLayout.addView(barChart);
            // A redraw clears any column selection. With -1, the backgrounds get no column and
            // setSelectedDayData empties the value texts.
            initCanvasBackground(-1);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Rebuilds all four background views with the same column, so a touch on any chart marks one
     * day across every chart. The three line backgrounds use canvasLineH and the bar background
     * uses canvasBarH.
     */
    private void initCanvasBackground(int selectedIndex) {
        try {
            if (canvasLiBgLayout.getChildCount() > 0)
                canvasLiBgLayout.removeAllViews();
            ChartBackgroundView bgLine1 = new ChartBackgroundView(contxt);
            bgLine1.setMinimumHeight(canvasLineH);
            bgLine1.setMinimumWidth(canvasW);
            bgLine1.init(canvasW, canvasLineH, ((MainActivity) getActivity()).ShowingDays, selectedIndex);
            bgLine1.invalidate();
            canvasLiBgLayout.addView(bgLine1);
            if (canvasLiFatBgLayout.getChildCount() > 0)
                canvasLiFatBgLayout.removeAllViews();
            ChartBackgroundView bgLine2 = new ChartBackgroundView(contxt);
            bgLine2.setMinimumHeight(canvasLineH);
            bgLine2.setMinimumWidth(canvasW);
            bgLine2.init(canvasW, canvasLineH, ((MainActivity) getActivity()).ShowingDays, selectedIndex);
            bgLine2.invalidate();
            canvasLiFatBgLayout.addView(bgLine2);
            if (canvasLiMuscleBgLayout.getChildCount() > 0)
                canvasLiMuscleBgLayout.removeAllViews();
            ChartBackgroundView bgLine3 = new ChartBackgroundView(contxt);
            bgLine3.setMinimumHeight(canvasLineH);
            bgLine3.setMinimumWidth(canvasW);
            bgLine3.init(canvasW, canvasLineH, ((MainActivity) getActivity()).ShowingDays, selectedIndex);
            bgLine3.invalidate();
            canvasLiMuscleBgLayout.addView(bgLine3);
            if (canvasBarBgLayout.getChildCount() > 0)
                canvasBarBgLayout.removeAllViews();
            ChartBackgroundView bgBar = new ChartBackgroundView(contxt);
            bgBar.setMinimumHeight(canvasBarH);
            bgBar.setMinimumWidth(canvasW);
            bgBar.init(canvasW, canvasBarH, ((MainActivity) getActivity()).ShowingDays, selectedIndex);
            bgBar.invalidate();
            canvasBarBgLayout.addView(bgBar);
            // Runs after the backgrounds so the value texts follow the same index.
            setSelectedDayData(selectedIndex);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Uses the column index directly as a position in the activity's dataList. The range check
     * means -1, or an index at or past the list size, clears all three texts instead of reading.
     */
    private void setSelectedDayData(int selectedIndex) {
        try {
            if (selectedIndex > -1 && selectedIndex < ((MainActivity) getActivity()).dataList.size()) {
                selectedDayWeight.setText(((MainActivity) getActivity()).dataList.get(selectedIndex).weight);
                // Fat and muscle are turned into text by appending an empty string, while weight
                // is passed to setText as it stands.
                selectedDayFat.setText(((MainActivity) getActivity()).dataList.get(selectedIndex).fat + "");
                selectedDayMuscle.setText(((MainActivity) getActivity()).dataList.get(selectedIndex).muscle + "");
            } else {
                selectedDayWeight.setText("");
                selectedDayFat.setText("");
                selectedDayMuscle.setText("");
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
