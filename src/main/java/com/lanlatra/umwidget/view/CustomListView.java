/*
 * Makes a ListView report the full height of all its rows instead of a scrolling window, by
 * measuring with an unbounded AT_MOST height.
 */
package com.lanlatra.umwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/*
 *  	ListView 高度由子项累加所得。
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec's 30 size bits hold; AT_MOST with it
		// lets ListView sum every child's height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
