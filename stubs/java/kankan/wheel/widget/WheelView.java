// Stand-in written for this project: replaces android-wheel's kankan.wheel.widget.WheelView
// (only setViewAdapter, setCurrentItem, getCurrentItem). It draws the adapter's items around the current one
// (the current one in the middle between two lines) and is turned by the finger: a vertical drag of one item
// height (40 dp) moves the current item by one (dragging up shows the next items).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private final int itemHeight;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		paint.setTextSize(20 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	public void setCurrentItem(int index) {
		currentItem = adapter == null ? index : Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(itemHeight * 5, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int h = getHeight(), w = getWidth();
		float center = h / 2f;
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, center - itemHeight / 2f, w, center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, w, center + itemHeight / 2f, paint);
		int around = h / itemHeight / 2 + 1;
		for (int i = currentItem - around; i <= currentItem + around; i++) {
			if (i >= 0 && i < adapter.getItemsCount()) {
				paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItemText(i).toString(), w / 2f, center + (i - currentItem) * itemHeight + paint.getTextSize() / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				int steps = (int) ((lastY - event.getY()) / itemHeight);
				if (steps != 0) {
					lastY -= steps * itemHeight;
					setCurrentItem(currentItem + steps);
				}
				break;
		}
		return true;
	}
}
