// Stand-in for the amo wheel view's list adapter, under the shrunk name a_2 that the code
// imports: a WheelAdapter over a List; a(index) gives the item itself.
package com.amo.wheelview;

import java.util.List;

public class a_2<T> implements WheelAdapter {
    private final List<T> items;

    public a_2(List<T> items) {
        this.items = items;
    }

    public T a(int index) {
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
