/*
 * Single-grid variant of the filter panel. showFilter loads a PictureGroup into PictureTabAdapter
 * and toggles a drop-down below the anchor, sized like PicTabFilterPopup. A grid tap leaves one
 * tab item selected and reports the adapter's type, a title and an id-based value through
 * ItemSelectListener.onItemSelected. Closing through a repeated showFilter reports three nulls,
 * every dismissal reaches onPopupDismissed, and setCallback must be called before use.
 */
package com.lanlatra.galaxy.picture.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.picture.bean.PictureGroup;

public class PicTabFilterSimplePopup extends PopupWindow implements AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener {

    private Context context;
    private LayoutInflater layoutInflater;
    private PictureTabAdapter adapter;
    private ItemSelectListener callback;
    private View contentView;
    private GridView tabGrid;
    private PopupWindow innerPopup;
    private String currentTag;


    /**
     * Same window setup as PicTabFilterPopup: focusable, outside-touchable with an empty
     * background, and MATCH_PARENT height until showFilter sizes it. Dismissals go to onDismiss.
     */
    public PicTabFilterSimplePopup(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        adapter = new PictureTabAdapter();
        contentView = inflater.inflate(R.layout.pop_pic_tab_filter_layout_new, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        update();
        tabGrid = (GridView) contentView.findViewById(R.id.gv_act_pic_tab);
        tabGrid.setOnItemClickListener(this);
        tabGrid.setAdapter(adapter);
        tabGrid.setOnItemClickListener(this);
        setOnDismissListener(this);
    }

    //*************************************事件触发**********************************************//

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every item's selected flag before setting the tapped one, so one item stays
        // selected.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getTabItem(i).setSelected(false);
        }
        adapter.getTabItem(position).setSelected(true);
        String title = adapter.getTabItem(position).getName();
        // An empty name or the literal "全部" falls back to the adapter's title.
        if (TextUtils.isEmpty(title) || TextUtils.equals("全部", title)) {
            title = adapter.getTitle();
        }
        String value = String.valueOf(adapter.getTabItem(position).getId());
        // An id that turns into "0" or an empty string forces the group title and an empty value.
        // Example: an item with name X and id 0 reports (type, group title, ""). The panel stays
        // open after a pick.
        if (TextUtils.isEmpty(value) || TextUtils.equals("0", value)) {
            title = adapter.getTitle();
            value = "";
        }
        callback.onItemSelected(adapter.getType(), title, value);
    }


    /**
     * Loads group into the adapter on every call, then opens below anchor, or dismisses and
     * reports three nulls when already showing.
     */
    public void showFilter(View anchor, PictureGroup group) {
        adapter.setTab(group);

        if (!isShowing()) {
            if (Build.VERSION.SDK_INT >= 24) {
                Rect rect = new Rect();         //window Rect
                anchor.getGlobalVisibleRect(rect);
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
                this.showAsDropDown(anchor, 0, 0);
            } else {
                this.showAsDropDown(anchor);
            }
        } else {
            dismiss();
            callback.onItemSelected(null, null, null);
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    public void onDismiss() {
        callback.onPopupDismissed();
    }


    public void setCallback(ItemSelectListener callback) {
        this.callback = callback;
    }

    /**
     * onItemSelected receives (type, title, value) for a pick, or three nulls when showFilter
     * closes the panel. onPopupDismissed follows each dismissal.
     */
    public interface ItemSelectListener {

        void onItemSelected(String type, String title, String value);

        void onPopupDismissed();
    }


}
