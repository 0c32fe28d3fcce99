// Stand-in for the scrollable-layout page fragment (cpoopc's ScrollableLayout, kept under the
// cube views package; not in the served cube-sdk): a page that tells which view scrolls.
package in.srain.cube.views.scrolllayout;

import android.support.v4.app.Fragment;

public abstract class ScrollAbleFragment extends Fragment implements ScrollableHelper.ScrollableContainer {
}
