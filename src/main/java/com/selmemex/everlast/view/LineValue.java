/*
 * Draws a red vertical marker at a horizontal position, topped by a red box showing a value and a
 * label in white. Callers move it with setDrawData, which requests a redraw, and nothing is drawn
 * while the position is zero.
 */
package com.selmemex.everlast.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.selmemex.everlast.helper.ChartHelper;

public class LineValue extends View
{
	/**
	 * Static, so setSize on any instance changes the text size of every instance.
	 */
	public static int TEXT_SIZE = 18;

	private float x = 0f;
	private String value  = "0";
	private String xLabel = "11:11";

	public LineValue(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawData(float x, String value, String xLabel)
	{
		this.x 		= x;
		this.value 	= value;
		this.xLabel = xLabel;

		invalidate();
	}

	public void setSize(int densityDPI)
	{
	 	// Integer division truncates, e.g. densityDPI 480 gives 480/40+5 = 17; no redraw is
	 	// requested here.
	 	TEXT_SIZE = 1 * densityDPI / 40 + 5;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int w = getWidth();
    	int h = getHeight();

    	// Width of one of 24 slots between the chart margins; the box spans one slot plus 10
    	// pixels on each side of x.
    	int interval = (w - ChartHelper.LEFT - ChartHelper.RIGHT) / 24;

    	if (x != 0)
    	{
			Paint paint_line = new Paint();
		    paint_line.setAntiAlias(true);
		    paint_line.setStyle(Paint.Style.FILL_AND_STROKE);
		    paint_line.setColor(Color.RED);

		    // Runs from the top down to four fifths of the height.
		    canvas.drawLine(x, h - h/5, x, 0, paint_line);

		    Paint paint_rect = new Paint();
		    paint_rect.setAntiAlias(true);
		    paint_rect.setStyle(Paint.Style.FILL_AND_STROKE);
		    paint_rect.setColor(Color.RED);

		    canvas.drawRect(x - interval - 10, 0, x + interval + 10, 60, paint_rect);

		    Paint paint_text_value = new Paint();
	        paint_text_value.setColor(Color.WHITE);
	        paint_text_value.setTextSize(TEXT_SIZE);
	        paint_text_value.setTextAlign(Paint.Align.CENTER);

	        // Baselines at 25 and 50 keep both text lines inside the 60-pixel box.
	        canvas.drawText(value, x, 25, paint_text_value);

	        Paint paint_text_label = new Paint();
	        paint_text_label.setColor(Color.WHITE);
	        paint_text_label.setTextSize(TEXT_SIZE);
	        paint_text_label.setTextAlign(Paint.Align.CENTER);

	        canvas.drawText(xLabel, x, 50, paint_text_label);
    	}
	}
}
