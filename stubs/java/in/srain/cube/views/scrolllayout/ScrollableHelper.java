// Stand-in for the scrollable-layout helper (cpoopc's ScrollableLayout, kept under the cube
// views package; not in the served cube-sdk): knows the scrolling view of the page on show
// and whether it is scrolled to its top.
package in.srain.cube.views.scrolllayout;

import android.view.View;

public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    boolean isTop() {
        View view = container == null ? null : container.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
