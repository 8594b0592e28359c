/*
 * Draws the goal ring: setProgress stores a percentage and invalidates, and onDraw redraws both
 * arcs, sized to the view's shorter side.
 */
package com.selmemex.everlast.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// the goal ring: a grey full circle and a coloured arc of percent * 3.6 degrees from the top, clockwise
public class GoalProgressbar extends View {

	/**
	 * Not clamped: 100 or more closes the ring, since drawArc draws the whole oval for sweeps of
	 * 360 or more, and a negative value sweeps counter-clockwise.
	 */
	private int progress = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GoalProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int percent) {
		progress = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For a 240 × 300 view: stroke 20, size 220, oval from (10, 40) to (230, 260); the stroke
		// is centred on the oval, so its outer edge just meets the shorter sides.
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float size = Math.min(getWidth(), getHeight()) - stroke;
		RectF oval = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(255, 128, 0));
		// For example, 25 percent sweeps 90 degrees and ends at the right-hand side.
		canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
	}
}
