/*
 * Draws a chart of fasting periods with one column per day, starting at fromDate, where the height
 * of the view stands for one day from its start at the top to its end at the bottom. init must run
 * before the view is drawn: it stores the size and date range, calculateParas sizes the columns,
 * and getPoints turns each day's stored FastingList entries into Rectangle entries in points. The
 * entries are read through MainActivity one year at a time. A fast still in progress, taken from
 * MainActivity.StartFastingTime, is added as running bars, and onDraw paints points through
 * drawRoundRect.
 */
package com.draritix.intermittentfasting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class BarChartView extends View {
    /**
     * contxt must be a MainActivity, because getPoints casts it to read stored records and the
     * current fast.
     */
    Context contxt;
    Canvas thisCanvas;
    /**
     * These defaults of 1 stay until init replaces them.
     */
    int canvasW = 1, canvasH = 1, rawCount = 1;
    /**
     * formatTime parses a day string joined by "_" to a stored time string, giving one full
     * timestamp.
     */
    SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
    SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat formatY = new SimpleDateFormat("yyyy");
    Date fromDate, toDate;
    /**
     * year is the year whose records are loaded into recArr while getPoints runs.
     */
    String year = "";
    int gapWidth = 1, barWidth = 1, roundRadius = 1;
    /**
     * Holds bar rectangles in pixel coordinates; getPoints clears and rebuilds it.
     */
    List<Rectangle> points = new ArrayList<Rectangle>();

    public BarChartView(Context ctx) {
        super(ctx);
        contxt = ctx;
    }

    public void init(int canvasW, int canvasH, int rawCount, Date fromDate, Date toDate) {
        this.canvasW = canvasW;
        this.canvasH = canvasH;
        this.rawCount = rawCount;
        this.fromDate = fromDate;
        this.toDate = toDate;
        // The year must be set before calculateParas, because getPoints compares each column's
        // year against it.
        year = formatY.format(fromDate);
        calculateParas();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is kept only so drawRoundRect can reach it, so drawRoundRect draws correctly
        // only while onDraw is running.
        thisCanvas = canvas;
        drawRoundRect();
    }

    private void calculateParas() {
        // Example: canvasW 350 and rawCount 7 give gapWidth 50, barWidth 30 and roundRadius 10;
        // since 30 is over 20, the bar is cut to 20 with radius 7.
        gapWidth = canvasW / rawCount;
        if (gapWidth < 1) gapWidth = 1;
        barWidth = gapWidth * 6 / 10;
        roundRadius = gapWidth * 2 / 10;
        if (barWidth > 20) {
            barWidth = 20;
            roundRadius = 7;
        }
        getPoints();
    }

    private void getPoints() {
        try {
            Date now = new Date();
            //when starting, startFastingTime might be out of range
            Calendar cal_startFastingTime = Calendar.getInstance();
            long ms_now_startFasting = 0, ms_now_startX_Fasting = 0;
            Date StartFastingTime = null;

            Calendar cal = Calendar.getInstance();
            cal.setTime(fromDate);
            Date x = cal.getTime();
            points.clear();

            boolean isUpToDate = false;
            JSONArray recArr = new JSONArray();
            int iDay = -1;
            if (((MainActivity) contxt).StartFastingTime != null) {
                cal_startFastingTime.setTime(((MainActivity) contxt).StartFastingTime);
                StartFastingTime = cal_startFastingTime.getTime();
                // Both values are offsets from fromDate in milliseconds: the first is for now, the
                // second for the start of the fast.
                ms_now_startFasting = now.getTime() - fromDate.getTime();
                ms_now_startX_Fasting = StartFastingTime.getTime() - fromDate.getTime();
                //if out of range, only show from the beginning 0:00:00
                if (ms_now_startFasting >= 0 && ms_now_startX_Fasting <= 0) {
                    // cal still points at fromDate here, so a fast that began before the range is
                    // drawn from the first column's start.
                    StartFastingTime = cal.getTime();
                    cal_startFastingTime.setTime(StartFastingTime);
                }
            }

            long xms, xms2x, xms_allday;
            for (int i = 0; i < rawCount; i++) {
                try {
                    //load current year's rec
                    if (isUpToDate == false ||
                            (isUpToDate == true && year.equals(formatY.format(x)) == false)) {
                        // The first pass always loads; after that a reload happens only when x
                        // moves into another year, so a range across New Year reads both years'
                        // records.
                        isUpToDate = true;
                        year = formatY.format(x);
                        recArr = ((MainActivity) contxt).readAllRec(formatY.format(x));
                    }
                    // iDay is -1 when no record exists for this day, and then no stored bars are
                    // added.
                    iDay = JsonHelper.findIndex(recArr, "Day", formatDay.format(x));
                    //previous days
                    if (iDay > -1 && recArr.getJSONObject(iDay).has("FastingList")) {
                        if (recArr.getJSONObject(iDay).getJSONArray("FastingList") != null) {
                            for (int j = 0; j < recArr.getJSONObject(iDay).getJSONArray("FastingList").length(); j++) {
                                if (recArr.getJSONObject(iDay).getJSONArray("FastingList").getJSONObject(j).has("StartT")
                                        && recArr.getJSONObject(iDay).getJSONArray("FastingList").getJSONObject(j).has("EndT")) {
                                    // an unreadable entry is skipped, the others are still drawn
                                    try {
                                        Date start = formatTime.parse(formatDay.format(x) + "_" + recArr.getJSONObject(iDay).getJSONArray("FastingList").getJSONObject(j).getString("StartT"));
                                        Date end = formatTime.parse(formatDay.format(x) + "_" + recArr.getJSONObject(iDay).getJSONArray("FastingList").getJSONObject(j).getString("EndT"));
                                        // Both offsets are measured from x, the start of this
                                        // column's day as stepped from fromDate.
                                        xms = start.getTime() - x.getTime();
                                        xms_allday = end.getTime() - x.getTime();
                                        Rectangle aRect = new Rectangle();
                                        // left and right centre the bar in its column: with
                                        // gapWidth 50 and barWidth 20, column 2 spans 115 to 135.
                                        aRect.left = i * gapWidth + (gapWidth - barWidth) / (float) 2;
                                        // The integer division keeps thousandths of a day: a start
                                        // at 06:00 gives xms 21600000, so 21600000000 / 86400000 =
                                        // 250, and top = canvasH * 250 / 1000, a quarter of the
                                        // height.
                                        aRect.top = (float) canvasH * (xms * 1000 / 86400000) / (float) 1000;
                                        aRect.right = i * gapWidth + (gapWidth + barWidth) / (float) 2;
                                        aRect.bottom = (float) canvasH * (xms_allday * 1000 / 86400000) / (float) 1000;
                                        points.add(aRect);
                                    } catch (Exception ex) {
                                        ex.getMessage();
                                    }
                                }
                            }
                        }
                    }
                    // now time is found in those days
                    if (StartFastingTime != null && now.getTime() - x.getTime() >= 0 &&
                            formatDay.format(x).toString().equals(formatDay.format(StartFastingTime).toString())) {
                        Date dTmp;
                        // On today's column the running bar ends at now; on an earlier day it runs
                        // to 23:59:59.
                        if (formatDay.format(x).toString().equals(formatDay.format(now).toString())) {
                            dTmp = now;
                        } else {
                            dTmp = formatTime.parse(formatDay.format(StartFastingTime) + "_23:59:59");
                        }

                        xms = StartFastingTime.getTime() - x.getTime();
                        xms2x = dTmp.getTime() - x.getTime();
                        Rectangle aRect = new Rectangle();
                        aRect.left = i * gapWidth + (gapWidth - barWidth) / (float) 2;
                        aRect.top = (float) canvasH * (xms * 1000 / 86400000) / (float) 1000;
                        aRect.right = i * gapWidth + (gapWidth + barWidth) / (float) 2;
                        aRect.bottom = (float) canvasH * (xms2x * 1000 / 86400000) / (float) 1000;
                        // ifRunning makes drawRoundRect paint this bar in the peach colour.
                        aRect.ifRunning = true;
                        points.add(aRect);

                        //next day of StartFastingTime
                        cal_startFastingTime.add(Calendar.DATE, 1);
                        StartFastingTime = cal_startFastingTime.getTime();
                        // The start moves to 00:00:00 of the next day, so a fast spanning several
                        // days gets a bar from the top of every later column up to today.
                        StartFastingTime = formatTime.parse(formatDay.format(StartFastingTime) + "_00:00:00");
                    }
                } catch (Exception ex) {
                    // A failure inside one day skips only that day; the loop still moves on to the
                    // next column.
                    ex.getMessage();
                }
                cal.add(Calendar.DATE, 1);
                x = cal.getTime();
            }
        } catch (Exception ex) {
            // An exception escaping the loop ends the walk, and only the points added so far are
            // drawn.
            ex.getMessage();
        }
    }

    public void drawRoundRect() {
        try {
            Paint p = new Paint();
            p.setColor(getResources().getColor(R.color.colorGray));
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(3);
            // Three 15-pixel grey ticks at each quarter of the height mark 06:00, 12:00 and 18:00.
            for (int i = 1; i < 4; i++) {
                thisCanvas.drawLine(0, canvasH * i / (float) 4, 15, canvasH * i / (float) 4, p);
            }
            Paint p1 = new Paint();
            p1.setColor(getResources().getColor(R.color.colorPrimary));
            p1.setStyle(Paint.Style.FILL);
            Paint p2 = new Paint();
            p2.setColor(getResources().getColor(R.color.colorPeach));
            p2.setStyle(Paint.Style.FILL);
            for (int i = 0; i < points.size(); i++) {
                RectF rect = new RectF(points.get(i).left, points.get(i).top, points.get(i).right, points.get(i).bottom);
                // Finished fasts use colorPrimary and running ones colorPeach, both with the
                // corner radius from calculateParas.
                if (points.get(i).ifRunning == false)
                    thisCanvas.drawRoundRect(rect, roundRadius, roundRadius, p1);
                else
                    thisCanvas.drawRoundRect(rect, roundRadius, roundRadius, p2);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * One bar; the -1 values remain only until getPoints fills them.
     */
    private class Rectangle {
        float left = -1, top = -1, right = -1, bottom = -1;
        boolean ifRunning = false;
    }
}
