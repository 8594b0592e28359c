// Stand-in written for this project: replaces android-wheel's kankan.wheel.widget.adapters.ArrayWheelAdapter
// (only what WheelView needs): the items a wheel shows, as text.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
