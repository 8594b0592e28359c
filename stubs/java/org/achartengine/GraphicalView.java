// Stand-in written for this project: replaces AChartEngine's org.achartengine.GraphicalView
// (the cube line chart only). It draws the dataset's lines inside the renderer's margins:
// a value (x, y) is at left + (x - xMin) * (right - left) / (xMax - xMin), y likewise from the bottom.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Unlike AChartEngine's GraphicalView, this stub draws no legend or chart title.
 */
public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final float smoothness;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * AChartEngine's constructor is public and takes a context and a chart; this one is
	 * package-private.
	 */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.smoothness = smoothness;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int[] m = renderer.getMargins();
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		double xMin = renderer.getXAxisMin(), yMin = renderer.getYAxisMin();
		double xScale = (right - left) / (renderer.getXAxisMax() - xMin);
		double yScale = (bottom - top) / (renderer.getYAxisMax() - yMin);
		float textSize = renderer.getLabelsTextSize();
		//labels
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(renderer.getTextTypeface());
		paint.setTextSize(textSize);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> e : renderer.getXTextLabels().entrySet()) {
			canvas.drawText(e.getValue(), (float) (left + (e.getKey() - xMin) * xScale), bottom + textSize + 4, paint);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		for (Map.Entry<Double, String> e : renderer.getYTextLabels().entrySet()) {
			canvas.drawText(e.getValue(), left - 4, (float) (bottom - (e.getKey() - yMin) * yScale) + textSize / 3, paint);
		}
		//axes
		paint.setColor(renderer.getAxesColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		//lines
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			XYSeriesRenderer r = renderer.getSeriesRendererAt(i);
			Path path = new Path();
			float px = 0, py = 0;
			for (int k = 0; k < series.getItemCount(); k++) {
				float x = (float) (left + (series.getX(k) - xMin) * xScale);
				float y = (float) (bottom - (series.getY(k) - yMin) * yScale);
				if (k == 0) {
					path.moveTo(x, y);
				} else {
					float d = (x - px) * smoothness;
					path.cubicTo(px + d, py, x - d, y, x, y);
				}
				px = x;
				py = y;
			}
			paint.setColor(r.getColor());
			paint.setStrokeWidth(r.getLineWidth());
			canvas.drawPath(path, paint);
		}
	}

	// take the whole gesture, so that the app's OnTouchListener gets the moves after the down
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
