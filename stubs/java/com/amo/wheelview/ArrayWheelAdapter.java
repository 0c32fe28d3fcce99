// Stand-in for the amo wheel view's ArrayWheelAdapter: the first `length` items of an array.
package com.amo.wheelview;

public class ArrayWheelAdapter<T> implements WheelAdapter {
    private final T[] items;
    private final int length;

    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        return length;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(items[index]);
    }
}
