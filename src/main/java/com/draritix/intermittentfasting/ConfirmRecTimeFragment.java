/*
 * Lets the user confirm or correct the start and end of the running fast, then closes that fast.
 * onStart fills the start fields from MainActivity.StartFastingTime and the end fields from the
 * current clock, and wires the two buttons. The confirm handler pads, range-checks and round-trips
 * both times, hands a changed start to saveStartFastingRec, then calls stopFasting. stopFasting
 * drops fasts under an hour, or splits longer ones into one JSON record per calendar day and saves
 * them. It then clears the running record and either shows the goal popup or navigates with
 * itemClicked(1). Input errors go through messagePop, whose popup, like the goal popup, is built
 * once and reused.
 */
package com.draritix.intermittentfasting;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every path casts the host activity to MainActivity and uses its fields and methods, so the
 * fragment only works inside that activity.
 */
public class ConfirmRecTimeFragment extends Fragment {
    View view;  //也就是layout的原廠設計
    PopupWindow popWindowOfOk, popWindowOfGoal;
    TextView popContentOfOk, popContentGoal;
    Button btn_cancel_confirmRecTime, btn_confirm_confirmRecTime, btn_ok_ForOkPop, btn_ok;
    ImageView goalPic;
    EditText monthStTxt, yearStTxt, dayStTxt, hourStTxt, minuteStTxt, secStTxt, monthEndTxt, yearEndTxt, dayEndTxt, hourEndTxt, minuteEndTxt, secEndTxt;
    View ok_view_pop, goal_view_pop;
    /**
     * Set in onAttach; both popups inflate and size themselves from it, so they can only be shown
     * while the fragment is attached.
     */
    Context contxt;
    Handler handler = null;
    /**
     * The three formatters use the device's default locale and time zone, so every day boundary
     * below is a local calendar day. formatTime's fixed widths (4-2-2_2:2:2) give the substring
     * offsets used in onStart.
     */
    SimpleDateFormat formatTime = new SimpleDateFormat(Consts.TimeFormat);
    SimpleDateFormat formatDay = new SimpleDateFormat(Consts.DayTimeFormat);
    SimpleDateFormat formatHHmmss = new SimpleDateFormat(Consts.HrMinTimeFormat);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_confirm_rec_time, container, false);
    }


    @Override
    public void onAttach(Context context) { //當Fragment動作時才會calling
        super.onAttach(context);
        contxt = context;
    }

    @Override
    public void onDetach() { //當Fragment結束時才會calling
        super.onDetach();
    }

    @Override
    public void onPause() { //當Fragment暫時停止時才會calling
        super.onPause();
    }

    @Override
    public void onStop() { //當Fragment停止時才會calling
        super.onStop();
    }

    @Override
    public void onStart() { //當Fragment一開始產生時會先calling
        // Views are looked up and listeners set here rather than in onCreateView. Each return to
        // the fragment therefore rebinds the buttons and refills the fields, replacing any
        // half-typed values with the stored start and the current time.
        try {
            super.onStart();
            handler = new Handler();
            view = getView();

            yearStTxt = (EditText) view.findViewById(R.id.yearStTxt);
            monthStTxt = (EditText) view.findViewById(R.id.monthStTxt);
            dayStTxt = (EditText) view.findViewById(R.id.dayStTxt);
            hourStTxt = (EditText) view.findViewById(R.id.hourStTxt);
            minuteStTxt = (EditText) view.findViewById(R.id.minuteStTxt);
            secStTxt = (EditText) view.findViewById(R.id.secStTxt);

            yearEndTxt = (EditText) view.findViewById(R.id.yearEndTxt);
            monthEndTxt = (EditText) view.findViewById(R.id.monthEndTxt);
            dayEndTxt = (EditText) view.findViewById(R.id.dayEndTxt);
            hourEndTxt = (EditText) view.findViewById(R.id.hourEndTxt);
            minuteEndTxt = (EditText) view.findViewById(R.id.minuteEndTxt);
            secEndTxt = (EditText) view.findViewById(R.id.secEndTxt);

            btn_confirm_confirmRecTime = (Button) view.findViewById(R.id.btn_confirm);
            btn_confirm_confirmRecTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        ((MainActivity) getActivity()).hideKeyboard();
                        int hour, minute, sec;
                        Date startDate, endDate;
                        String startTimeStr, endTimeStr;
                        try {
                            // "00".substring(len) supplies the missing leading zeros: "7" becomes
                            // "07", an empty field becomes "00", and a two-character entry is
                            // kept. Three or more characters make substring throw, and non-digits
                            // make Integer.valueOf throw; the catch below reports both as bad
                            // input.
                            hour = Integer.valueOf("00".substring(hourStTxt.getText().toString().length()) + hourStTxt.getText());
                            minute = Integer.valueOf("00".substring(minuteStTxt.getText().toString().length()) + minuteStTxt.getText());
                            sec = Integer.valueOf("00".substring(secStTxt.getText().toString().length()) + secStTxt.getText());
                            // A typed "-5" gets no padding and parses to -5, so negative entries
                            // are rejected here as well.
                            if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || sec < 0 || sec > 59) {
                                messagePop("您輸入的開始時間有誤，請再次確認");
                                return;
                            }

                            // The year is not padded. Because the formatter writes four digits, a
                            // short year such as "24" reads back as "0024" and fails the
                            // round-trip check below.
                            startTimeStr = yearStTxt.getText() + "-" + "00".substring(monthStTxt.getText().toString().length()) + monthStTxt.getText() + "-" + "00".substring(dayStTxt.getText().toString().length()) + dayStTxt.getText() + "_" + "00".substring(hourStTxt.getText().toString().length()) + hourStTxt.getText() + ":" + "00".substring(minuteStTxt.getText().toString().length()) + minuteStTxt.getText() + ":" + "00".substring(secStTxt.getText().toString().length()) + secStTxt.getText();
                            startDate = formatTime.parse(startTimeStr);
                            // A day or month outside the calendar rolls over, so it reads back as
                            // another date and is refused like any other bad input.
                            if (!formatTime.format(startDate).equals(startTimeStr)) throw new ParseException(startTimeStr, 0);
                            // A negative difference means the start lies in the future.
                            if (new Date().getTime() - startDate.getTime() < 0) {
                                messagePop("開始時間不可比現在時間還晚，請再次確認");
                                return;
                            }

                            // The end fields get the same padding, range check, round-trip and
                            // future check as the start fields.
                            hour = Integer.valueOf("00".substring(hourEndTxt.getText().toString().length()) + hourEndTxt.getText());
                            minute = Integer.valueOf("00".substring(minuteEndTxt.getText().toString().length()) + minuteEndTxt.getText());
                            sec = Integer.valueOf("00".substring(secEndTxt.getText().toString().length()) + secEndTxt.getText());
                            if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || sec < 0 || sec > 59) {
                                messagePop("您輸入的結束時間有誤，請再次確認");
                                return;
                            }

                            endTimeStr = yearEndTxt.getText() + "-" + "00".substring(monthEndTxt.getText().toString().length()) + monthEndTxt.getText() + "-" + "00".substring(dayEndTxt.getText().toString().length()) + dayEndTxt.getText() + "_" + "00".substring(hourEndTxt.getText().toString().length()) + hourEndTxt.getText() + ":" + "00".substring(minuteEndTxt.getText().toString().length()) + minuteEndTxt.getText() + ":" + "00".substring(secEndTxt.getText().toString().length()) + secEndTxt.getText();
                            endDate = formatTime.parse(endTimeStr);
                            if (!formatTime.format(endDate).equals(endTimeStr)) throw new ParseException(endTimeStr, 0);
                            if (new Date().getTime() - endDate.getTime() < 0) {
                                messagePop("結束時間不可比現在時間還晚，請再次確認");
                                return;
                            }

                            // Both times are checked against now before they are compared with
                            // each other.
                            if (endDate.getTime() - startDate.getTime() < 0){
                                messagePop("結束時間不可比開始時間還早，請再次確認");
                                return;
                            }
                            // A fast of more than a year is a mistyped start year, which would
                            // otherwise write a record for every day in between.
                            if (endDate.getTime() - startDate.getTime() > 366L * 24 * 3600000) {
                                messagePop("您輸入的開始時間有誤，請再次確認");
                                return;
                            }

                        }catch (Exception ex){
                            // Any parse, substring or number failure in the block above lands
                            // here, so the user sees one generic message.
                            messagePop("您輸入的時間有誤，請再次確認");
                            return;
                        }

                        // stopFasting measures from the activity's StartFastingTime, not from
                        // startTimeStr, so an edited start is passed to saveStartFastingRec before
                        // stopFasting runs. An unchanged start is not saved again.
                        if (!formatTime.format(((MainActivity) getActivity()).StartFastingTime).equals(startTimeStr)) {
                            ((MainActivity) getActivity()).saveStartFastingRec(startTimeStr);
                        }

                        // endTimeStr has already passed the round-trip check, so the reparse
                        // inside stopFasting succeeds.
                        stopFasting(endTimeStr);


                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            });


            // Cancel leaves without saving anything and goes back to item 1.
            btn_cancel_confirmRecTime = (Button) view.findViewById(R.id.btn_cancel);
            btn_cancel_confirmRecTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((MainActivity) getActivity()).hideKeyboard();
                        ((MainActivity) getActivity()).itemClicked(1);
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            });


            ((MainActivity) getActivity()).bottomBar.changeSelectedItem(-1);


            // With no running fast there is nothing to confirm, so the else branch navigates
            // straight back to item 1.
            if (((MainActivity) getActivity()).StartFastingTime != null) {
                String startTimeStr, endTimeStr;
                startTimeStr = formatTime.format(((MainActivity) getActivity()).StartFastingTime);
                // The offsets follow TimeFormat: year 0–4, month 5–7, day 8–10, hour 11–13, minute
                // 14–16, second 17–19.
                yearStTxt.setText(startTimeStr.substring(0, 4));
                monthStTxt.setText(startTimeStr.substring(5, 7));
                dayStTxt.setText(startTimeStr.substring(8, 10));
                hourStTxt.setText(startTimeStr.substring(11, 13));
                minuteStTxt.setText(startTimeStr.substring(14, 16));
                secStTxt.setText(startTimeStr.substring(17, 19));

                Date nowDate = new Date();
                endTimeStr = formatTime.format(nowDate);
                yearEndTxt.setText(endTimeStr.substring(0, 4));
                monthEndTxt.setText(endTimeStr.substring(5, 7));
                dayEndTxt.setText(endTimeStr.substring(8, 10));
                hourEndTxt.setText(endTimeStr.substring(11, 13));
                minuteEndTxt.setText(endTimeStr.substring(14, 16));
                secEndTxt.setText(endTimeStr.substring(17, 19));

            } else {
                ((MainActivity) getActivity()).itemClicked(1);
            }

            ((MainActivity) getActivity()).hideKeyboard();

        } catch (Exception ex) {
            ex.getMessage();
        }


    }


    /**
     * Shows a popup of screen width by screen height minus adUiHeight, centred over main_frame and
     * offset down by adUiHeight. The view, window, button listener and child lookups are created
     * only on the first call and reused afterwards, so repeated calls do not stack click handlers.
     * Later calls only change the text and the picture size.
     */
    public void achieveGoalPop(String message) {
        try {
            if (goal_view_pop ==null) {
                LayoutInflater layoutInflater = (LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                goal_view_pop = layoutInflater.inflate(R.layout.achieve_goal_pop, null);
            }
            Display display = ((MainActivity) contxt).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y - ((MainActivity) contxt).adUiHeight;
            if (popWindowOfGoal==null){
                // The window keeps the size from the first call even if later calls measure a
                // different screen.
                popWindowOfGoal = new PopupWindow(goal_view_pop, width, height);
            }

            popWindowOfGoal.setFocusable(true);
            popWindowOfGoal.setContentView(goal_view_pop);
            popWindowOfGoal.update();
            popWindowOfGoal.showAtLocation((View) ((MainActivity) contxt).findViewById(R.id.main_frame), Gravity.CENTER, 0, ((MainActivity) contxt).adUiHeight);

            if (btn_ok==null) {
                btn_ok = (Button) goal_view_pop.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ((MainActivity) getActivity()).itemClicked(1);
                            if (popWindowOfGoal != null) {
                                popWindowOfGoal.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    }
                });
            }

            if (popContentGoal==null){
                popContentGoal = (TextView) goal_view_pop.findViewById(R.id.popContent);
            }
            popContentGoal.setText(message);

            if (goalPic==null){
                goalPic = (ImageView) goal_view_pop.findViewById(R.id.goalPic);
            }
            // The picture is made square at the full screen width on every call.
            goalPic.setLayoutParams(new LinearLayout.LayoutParams(width, width));

            ((MainActivity) getActivity()).hideKeyboard();

        }catch (Exception ex)
        {
            ex.getMessage();
        }
    }


    /**
     * Follows the same build-once pattern as achieveGoalPop, but its OK button only dismisses. The
     * fragment and its fields stay as they are, so the user can correct the input and confirm
     * again.
     */
    public void messagePop(String message) {
        try {

            if (ok_view_pop ==null) {
                LayoutInflater layoutInflater = (LayoutInflater) contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ok_view_pop = layoutInflater.inflate(R.layout.ok_popup, null);
            }
            Display display = ((MainActivity) contxt).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y - ((MainActivity) contxt).adUiHeight;
            if (popWindowOfOk==null){
                popWindowOfOk = new PopupWindow(ok_view_pop, width, height);
            }

            popWindowOfOk.setFocusable(true);
            popWindowOfOk.setContentView(ok_view_pop);
            popWindowOfOk.update();
            popWindowOfOk.showAtLocation((View) ((MainActivity) contxt).findViewById(R.id.main_frame), Gravity.CENTER, 0, ((MainActivity) contxt).adUiHeight);

            if (btn_ok_ForOkPop==null) {
                btn_ok_ForOkPop = (Button) ok_view_pop.findViewById(R.id.btn_ok);
                btn_ok_ForOkPop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (popWindowOfOk != null) {
                                popWindowOfOk.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    }
                });
            }

            if (popContentOfOk==null){
                popContentOfOk = (TextView) ok_view_pop.findViewById(R.id.popContent);
            }
            popContentOfOk.setText(message);

            ((MainActivity) getActivity()).hideKeyboard();

        }catch (Exception ex)
        {
            ex.getMessage();
        }
    }


    /**
     * Does nothing when no fast is running. It keeps fasts of at least an hour as day-split JSON
     * records, then compares the length with FastingHrSettings to decide between the goal popup
     * and returning to item 1.
     */
    private void stopFasting(String endTimeStr) {
        try {
            if (((MainActivity) getActivity()).StartFastingTime != null) {
                Date endDate = formatTime.parse(endTimeStr);
                // The 990 ms margin covers a stored start carrying milliseconds while the typed
                // end has whole seconds. For example, a start at 10:00:00.500 and an end at
                // 11:00:00 give 3599500 + 990 = 3600490, which counts as a full hour.
                long hrMinSec = endDate.getTime() - ((MainActivity) getActivity()).StartFastingTime.getTime() + 990;

                // A fast under an hour is discarded entirely: the running record is deleted and
                // nothing is saved.
                if (hrMinSec < 3600000) {
                    ((MainActivity) getActivity()).showToast("未達1小時，此斷食不予紀錄");
                    ((MainActivity) getActivity()).deleteCurrentFastingRec();
                    ((MainActivity) getActivity()).itemClicked(1);
                }else {

                    String startDayStr = formatDay.format(((MainActivity) getActivity()).StartFastingTime);
                    // The saved shape is [{Day: "yyyy-MM-dd", FastingList: [{StartT: "HH:mm:ss",
                    // EndT: "HH:mm:ss"}]}], with one outer entry per day.
                    JSONArray FastingArrs = new JSONArray();
                    JSONObject FastingArr = new JSONObject();
                    JSONArray FastingList = new JSONArray();
                    JSONObject Fasting = new JSONObject();
                    Calendar calendar = Calendar.getInstance();
                    // This is the last second of the start day; the calendar steps forward from it
                    // one day at a time.
                    java.util.Date dayEndDate = formatTime.parse(startDayStr + "_23:59:59");
                    calendar.setTime(dayEndDate);

                    // This is positive only when the end falls on a later calendar day than the
                    // start.
                    long hourMinSec = endDate.getTime() - dayEndDate.getTime();
                    if (hourMinSec > 0) {
                        // the fast spans several days: one record per calendar day
                        boolean isStartDateMin = true;
                        // For a fast from day1 22:00 to day3 06:00, the loop writes day1
                        // 22:00:00–23:59:59, then day2 00:00:00–23:59:59, then day3
                        // 00:00:00–06:00:00. After the third pass the calendar reaches day4
                        // 23:59:59, which is past the end, so the loop stops.
                        while (hourMinSec > 0) {
                            String dayStr = formatDay.format(dayEndDate);
                            java.util.Date dayStartDate = formatTime.parse(dayStr + "_00:00:00");

                            Fasting = new JSONObject();

                            if (isStartDateMin) {
                                Fasting.put(Consts.StartT, formatHHmmss.format(((MainActivity) getActivity()).StartFastingTime));
                            } else {
                                Fasting.put(Consts.StartT, formatHHmmss.format(dayStartDate));
                            }

                            Fasting.put(Consts.EndT, formatHHmmss.format(dayEndDate));

                            FastingArr = new JSONObject();
                            FastingArr.put(Consts.Day, dayStr);
                            FastingList = new JSONArray();
                            FastingList.put(Fasting);
                            FastingArr.put(Consts.FastingList, FastingList);
                            FastingArrs.put(FastingArr);

                            // The calendar stays at 23:59:59 even after dayEndDate is replaced by
                            // endDate, so the final step lands on the next day's last second.
                            calendar.add(Calendar.DATE, 1);
                            dayEndDate = calendar.getTime();
                            isStartDateMin = false;
                            // Days are compared as formatted day strings, so a match means
                            // dayEndDate now lies in the end's calendar day.
                            if (formatDay.format(endDate).equals(formatDay.format(dayEndDate))) {
                                dayEndDate = endDate;
                                // Any positive value works here; it forces one more pass, which
                                // writes the end day up to the actual end time.
                                hourMinSec = 100;
                            } else {
                                // Once the end day has been written, the next day's 23:59:59 is
                                // after endDate, the value goes negative and the loop exits.
                                hourMinSec = endDate.getTime() - dayEndDate.getTime();
                            }
                        }
                    } else {
                        // If the fast starts and ends on the same day, a single record under the
                        // start day holds the start and end times.
                        Fasting.put(Consts.StartT, formatHHmmss.format(((MainActivity) getActivity()).StartFastingTime));
                        Fasting.put(Consts.EndT, formatHHmmss.format(endDate));
                        FastingList.put(Fasting);
                        FastingArr.put(Consts.Day, startDayStr);
                        FastingArr.put(Consts.FastingList, FastingList);
                        FastingArrs.put(FastingArr);
                    }

                    ((MainActivity) getActivity()).saveFastingRecs(FastingArrs);
                    ((MainActivity) getActivity()).deleteCurrentFastingRec();
                    ((MainActivity) getActivity()).showToast("斷食紀錄已儲存!");

                    // This uses hrMinSec, which includes the 990 ms margin and not the per-day
                    // loop value. With a 16-hour setting, exactly 16h gives 57600990 * 100 /
                    // 57600000 = 100, so the goal counts as reached.
                    int percentOfSuccess = (int) (hrMinSec * 100 / (((MainActivity) getActivity()).FastingHrSettings * 3600000));
                    if (percentOfSuccess >= 100) {
                        achieveGoalPop("目標達成!");
                    } else {
                        ((MainActivity) getActivity()).itemClicked(1);
                    }
                }

            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }


}
