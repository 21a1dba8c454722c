/*
 * Paints a green background column behind a chart of rawCount equal columns, at the column given
 * by index. Nothing is drawn while index is -1. The column width is canvasW / rawCount, as in
 * BarChartView, so when both views get the same width and count, the highlight sits behind the
 * same day.
 */
package com.draritix.intermittentfasting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ChartBackgroundView extends View {
    Context contxt;
    Canvas thisCanvas;
    /**
     * With roundRadius left at 0, the highlight has square corners.
     */
    int canvasW=1, canvasH=1, rawCount=1, gapWidth=1, barWidth=0, roundRadius=0, index=-1;

    public ChartBackgroundView(Context ctx) {
        super(ctx);
        contxt = ctx;
    }

    public void init(int canvasW, int canvasH, int rawCount, int index){
        this.canvasW = canvasW;
        this.canvasH = canvasH;
        this.rawCount = rawCount;
        this.index = index;
        // Integer division: 350 / 7 gives 50, so index 2 covers x from 100 to 150.
        this.gapWidth = canvasW / rawCount;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        thisCanvas=canvas;
        drawRect();
    }
    public void drawRect(){
        try{
            if(index>-1) {
                Paint paint = new Paint();
                paint.setColor(getResources().getColor(R.color.colorTenderGreen));
                paint.setStyle(Paint.Style.FILL);
                // The rectangle spans the full height of the view.
                RectF rect = new RectF(index * gapWidth, 0, (index + 1) * gapWidth, canvasH);
                thisCanvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
            }
        }catch (Exception ex){ex.getMessage();}
    }
}
