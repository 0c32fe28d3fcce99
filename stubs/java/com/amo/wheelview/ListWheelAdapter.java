// Stand-in for the amo wheel view's list adapter: a WheelAdapter over a List; getItemAt(index)
// gives the item itself.
package com.amo.wheelview;

import java.util.List;

public class ListWheelAdapter<T> implements WheelAdapter {
    private final List<T> items;

    public ListWheelAdapter(List<T> items) {
        this.items = items;
    }

    public T getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(items.get(index));
    }
}
