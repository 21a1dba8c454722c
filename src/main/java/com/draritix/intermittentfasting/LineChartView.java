/*
 * Draws a one-series line chart of daily body-data values from fromDate over dataCount days. init
 * stores the sizes and dates and then calls calculateParas, which derives the spacing and calls
 * getPoints. getPoints asks the host MainActivity for each day's record, keeps a value per day,
 * and maps it to pixel coordinates. For the "Weight" key it also refills the activity's dataList
 * with one row per day. onDraw then strokes lines and fills circles from the stored points, so the
 * host context must be a MainActivity and init must run before the view is drawn.
 */
package com.draritix.intermittentfasting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LineChartView extends View {

    Context contxt;
    boolean ifSelecedEnabled = false;
    String key = "";
    /**
     * Pixel size of the canvas and the number of days shown; dataCount divides canvasW, so it must
     * not be zero.
     */
    int canvasW=1, canvasH=1, dataCount=1;
    Date fromDate, toDate;
    SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Derived in calculateParas from canvasW and dataCount; lineWidth is fixed at 5.
     */
    int circleRadius =1, lineWidth=1, gapWidth=1;
    /**
     * Start values outside any expected reading, so the first value found replaces both limits.
     */
    float topLimit= -10000,bottomLimit=10000;

    /**
     * Set only in onDraw; drawLines and drawCircles draw on it, so they must not be called before
     * the first onDraw.
     */
    Canvas thisCanvas;

    /**
     * One Point per day, with the list index equal to the day's offset from fromDate.
     */
    List<LineChartView.Point> points = new ArrayList<>();

    /**
     * Plain holder where -1 means unset; a value of -1 marks a day with no reading, so readings of
     * -1 or below are treated the same way.
     */
    private class Point {
        float x=-1,y=-1,value=-1;
        Point(){
        }
    }


    public LineChartView(Context context) {
        super(context);
        contxt = context;
    }

    /**
     * This is the only entry point that recomputes spacing and points. Call it, not the setters
     * alone, before the view is drawn.
     */
    public void init(String k, int cw, int ch, int dc, Date f, Date t){
        key = k;
        canvasW = cw;
        canvasH = ch;
        dataCount = dc;
        fromDate = f;
        toDate = t;
        calculateParas();
    }


    public void setKey(String k){ key = k; }
    /**
     * Only stores the values; nothing is recomputed until init runs.
     */
    public void setData(int cw, int ch, int dc){
        canvasW = cw;
        canvasH = ch;
        dataCount = dc;
    }
    public void setDate(Date f, Date t){
        fromDate = f;
        toDate = t;
    }



    /**
     * Lines are drawn before circles, so the dots sit on top of the line joints.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        thisCanvas = canvas;
        drawLines();
        drawCircles();
    }


    /**
     * For example, with canvasW 700 and dataCount 7, gapWidth is 100 and circleRadius is 40,
     * clamped to 15. With canvasW 300 and dataCount 30, gapWidth is 10 and circleRadius is 4.
     */
    private void calculateParas(){
        gapWidth = canvasW/dataCount;
        if (gapWidth <1) gapWidth=1;
        circleRadius = gapWidth*4/10;
        if (circleRadius <1) circleRadius=1;
        if (circleRadius >15) circleRadius=15;
        lineWidth = 5;

        getPoints();
    }

    /**
     * Walks dataCount consecutive days from fromDate, adds a Point for each, records values and
     * the min/max range, then converts values to pixels. Any exception stops the work and leaves
     * points as filled so far.
     */
    private void getPoints(){
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(fromDate);
            Date d = cal.getTime();
            points.clear();
            topLimit = -10000;
            bottomLimit = 10000;

            // dataList is rebuilt in step with points, so dataList.get(i) and points.get(i)
            // describe the same day.
            if (key.equals("Weight")) ((MainActivity) contxt).dataList.clear();

            // A '.' separator in every locale, so parseFloat reads what df writes.
            DecimalFormat df = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
            JSONObject thisRec = new JSONObject();
            for (int i=0; i<dataCount; i++){
                try {
                    LineChartView.Point pt = new LineChartView.Point();
                    points.add(pt);
                    boolean notMoreThan = false;
                    // For the Weight chart only, the first day asks getKeptWFMRec with notMoreThan
                    // set to true.
                    if (key.equals("Weight") && i==0) notMoreThan = true;
                    thisRec = ((MainActivity) contxt).getKeptWFMRec( formatDay.format(d) ,notMoreThan);

                    if (key.equals("Weight")){
                        ( (MainActivity) contxt).dataList.add(new BodyDataClass());
                        ( (MainActivity) contxt).dataList.get(i).day = formatDay.format(d);
                    }

                    try {
                        // Days with no record, without key, or with an empty value keep value -1
                        // and are skipped when drawing.
                        if (thisRec != null && thisRec.has(key) && !thisRec.getString(key).isEmpty()){
                            if (key.equals("Weight")){
                                ( (MainActivity) contxt).dataList.get(i).weight = thisRec.getString("Weight");
                                ( (MainActivity) contxt).dataList.get(i).fat = thisRec.getString("Fat");
                                ( (MainActivity) contxt).dataList.get(i).muscle = thisRec.getString("Muscle");
                            }
                            try {
                                // A non-numeric value throws before the assignment, so the point
                                // stays -1 and the limits stay unchanged.
                                points.get(points.size() - 1).value = Float.parseFloat(thisRec.getString(key));
                                if (topLimit < Float.parseFloat(thisRec.getString(key)))
                                    topLimit = Float.parseFloat(df.format(Float.parseFloat(thisRec.getString(key))));
                                if (bottomLimit > Float.parseFloat(thisRec.getString(key)))
                                    bottomLimit = Float.parseFloat(df.format(Float.parseFloat(thisRec.getString(key))));
                            } catch (Exception e1) {
                                e1.getMessage();
                            }
                        }
                    } catch ( Exception e){}
                } catch ( Exception e){}
                // Advances by one calendar day, so month and year changes are handled by Calendar.
                cal.add(Calendar.DATE, 1);
                d = cal.getTime();
            }

            // Computed before the branches, but used only in the last branch, where top is above
            // bottom.
            float range = topLimit - bottomLimit;
            float tt, bb;

            if (topLimit < bottomLimit) {
                // no values found
                topLimit = 100.0F;
                bottomLimit = 0.0F;
                tt = 100.0F;
                bb = 0.0F;
            } else if (topLimit == bottomLimit) {
                // A single distinct value, such as 60, gives limits of 60.1 and 59.9, so the point
                // sits at half the canvas height.
                topLimit = (float) (topLimit + 0.1);
                bottomLimit = (float) (bottomLimit - 0.1);
                tt = topLimit;
                bb = bottomLimit;
            } else {
                // pad the drawn range by 10% on both ends
                tt = topLimit + Float.parseFloat(df.format(range * 0.1));
                bb = bottomLimit - Float.parseFloat(df.format(range * 0.1));
            }

            for (int i=0; i<points.size(); i++){
                if (points.get(i).value > -1){
                    // Centres each point in its slot; with gapWidth 100, day 2 lands at x 250.
                    points.get(i).x = gapWidth*i+gapWidth/2;
                    // Higher values give smaller y, because the canvas y axis points down; with
                    // the example above and canvasH 300, the value 62.5 maps to y 25.
                    points.get(i).y = (tt - points.get(i).value) / (tt - bb) * canvasH;
                }
            }

        } catch ( Exception e){ e.getMessage(); }
    }


    /**
     * Colour follows the key: Fat is deeper gray, Muscle is tomato, and any other key is light
     * blue.
     */
    public void drawLines() {
        try {
            //Draw Line
            Paint paint = new Paint();
            if (key.equals("Fat")){
                paint.setColor(getResources().getColor(R.color.colorDeeperGray));
            } else if (key.equals("Muscle")){
                paint.setColor(getResources().getColor(R.color.colorTomato));
            } else {
                paint.setColor(getResources().getColor(R.color.colorLightBlue));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);



            Paint grayPaint = new Paint();
            grayPaint.setColor(getResources().getColor(R.color.colorGray));
            grayPaint.setStyle(Paint.Style.STROKE);
            grayPaint.setStrokeWidth(lineWidth);



            // Day tick marks appear only when there are fewer than 10 days; each one rises from
            // the bottom edge through 5% of the height, for example from y 300 to y 285.
            if (dataCount<10) {
                for (int i = 0; i < dataCount; i++) {
                    thisCanvas.drawLine(i * gapWidth + gapWidth/2, canvasH, i * gapWidth + gapWidth/2, canvasH*95/100, grayPaint);
                }
            }

            for (int i=0; i<points.size(); i++) {
                if (points.get(i).value > -1) {
                    // find the next point that has a value
                    int j = i;
                    do {
                        j++;
                    } while (j < points.size() && points.get(j).value <= -1);
                    // Days without data are bridged by a direct line to the next valued point; the
                    // last valued point gets no line.
                    if (j < points.size() && points.get(j).value > -1)
                        thisCanvas.drawLine(points.get(i).x, points.get(i).y, points.get(j).x, points.get(j).y, paint);

                }
            }

        } catch (Exception e){ e.getMessage(); }
    }


    /**
     * Uses the same key-to-colour rule as drawLines, so the dots match their line.
     */
    public void drawCircles() {
        try {
            Paint paint = new Paint();

            if (key.equals("Fat")){
                paint.setColor(getResources().getColor(R.color.colorDeeperGray));
            } else if (key.equals("Muscle")){
                paint.setColor(getResources().getColor(R.color.colorTomato));
            } else {
                paint.setColor(getResources().getColor(R.color.colorLightBlue));
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(lineWidth);

            for (int i=0; i<points.size(); i++) {
                if (points.get(i).value > -1) {
                    thisCanvas.drawCircle(points.get(i).x, points.get(i).y, circleRadius, paint);
                }
            }

        } catch (Exception e){ e.getMessage(); }
    }


    public void drawSelectedBackground(int pos) {
        try {
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.colorSakura));
        } catch (Exception e){ e.getMessage(); }
    }

}
