// Stand-in written for this project: replaces AChartEngine's org.achartengine.ChartFactory
// (only getCubeLineChartView, the one chart the app shows).
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	// a line chart whose lines are curved by smoothness (0 = straight segments)
	public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, float smoothness) {
		return new GraphicalView(context, dataset, renderer, smoothness);
	}
}
