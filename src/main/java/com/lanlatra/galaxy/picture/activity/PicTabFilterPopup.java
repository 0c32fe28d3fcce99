/*
 * Shows a drop-down filter panel below an anchor view, holding either a grid of string options
 * (the space, style and part lists from string-array resources) or eleven color radio buttons
 * spread over three RadioGroups. showFilter chooses the content by type and restores the last
 * highlighted grid cell for that tab from selectedPositions. It toggles the window, so calling it
 * while the panel is showing closes it instead. Grid taps and color taps each report a title and
 * value through FilterCallback.onFilterSelected. Closing through the background or through a
 * repeated showFilter reports (null, null), and every dismissal also reaches onPopupDismissed. The
 * constructor builds all views and lists once, and every later showFilter call reuses them.
 */
package com.lanlatra.galaxy.picture.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * screening pop-up window to load data
 */
public class PicTabFilterPopup extends PopupWindow implements View.OnClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    /**
     * Type codes passed to showFilter: 1 to 3 show the string grid with the space, style or part
     * list, and 4 shows the color rows. Any other value keeps the previous content and title.
     */
    public static final int TYPE_SPACE = 1;
    public static final int TYPE_STYLE = 2;
    public static final int TYPE_PART = 3;
    public static final int TYPE_COLOR = 4;
    /**
     * Remembers the highlighted grid position for each tab, keyed by the localized title string
     * held in selectedTitle, e.g. {style title → 2}. showFilter reads it back so each tab reopens
     * on its own choice. Entries are overwritten but never removed.
     */
    public HashMap<String, Integer> selectedPositions = new HashMap<>();
    int gridPosition;
    private Context context;
    private LayoutInflater layoutInflater;
    private LinearLayout contentLayout;
    private String[] spaceNames;
    private String[] styleNames;
    private String[] partNames;
    private String[] houseStyleNames;
    private TabAdapter tabAdapter;
    private TabAdapter spaceAdapter;
    private TabAdapter styleAdapter;
    private TabAdapter partAdapter;
    private TabAdapter colorAdapter;
    private TabAdapter houseStyleAdapter;
    /**
     * Localized title of the tab shown last. It keys selectedPositions and is the title reported
     * for grid picks.
     */
    private String selectedTitle;
    private FilterCallback callback;
    /**
     * Last value reported through the callback, coming from either a grid cell or a color button.
     */
    private String selectedValue;
    private GridView gridView;
    private View contentView;
    private LinearLayout colorContent;
    private List<String> styleList;
    private List<String> partList;
    private List<String> spaceList;
    private PopupWindow innerPopup;
    private RadioGroup rgThree;
    private RadioGroup rgTow;
    private RadioGroup rgFirst;
    private RadioButton allBtn;
    private RadioButton blackBtn;
    private RadioButton greenBtn;
    private RadioButton pinkBtn;
    private RadioButton pupBtn;
    private RadioButton whiteBtn;
    private RadioButton museBtn;
    private RadioButton redBtn;
    private RadioButton springBtn;
    private RadioButton yellowBtn;
    private RadioButton blueBtn;
    private int currentType;
    private RelativeLayout parentLayout;
    /**
     * Builds the whole panel once: content view, window behavior, grid adapter, color button
     * listeners and the string lists.
     */
    public PicTabFilterPopup(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        tabAdapter = new TabAdapter();
        contentView = inflater.inflate(R.layout.pop_pic_tab_filter_layout, null);
        GalaxyAppliaction.getInstance().getScreenHeight();
        GalaxyAppliaction.getInstance().getScreenWidth();
        setContentView(contentView);
        // MATCH_PARENT height is kept below API 24. On 24 and up, showFilter replaces it with the
        // measured space under the anchor.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable plus outside-touchable lets a touch outside the window or the back key dismiss
        // it, which then runs onDismiss.
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a non-null background to handle outside touches on older platform
        // versions. An empty BitmapDrawable draws nothing.
        setBackgroundDrawable(new BitmapDrawable());
        update();
        gridView = (GridView) contentView.findViewById(R.id.gv_act_pic_tab);
        gridView.setOnItemClickListener(this);
        gridPosition = 0;
        parentLayout = (RelativeLayout) contentView.findViewById(R.id.rl_tab_parent);
        // A click on the root layout itself closes the panel; see the rl_tab_parent case in
        // onClick.
        parentLayout.setOnClickListener(this);
        rgFirst = (RadioGroup) contentView.findViewById(R.id.rg_tab_color_first);
        rgTow = (RadioGroup) contentView.findViewById(R.id.rg_tab_color_second);
        rgThree = (RadioGroup) contentView.findViewById(R.id.rg_tab_color_three);
        allBtn = (RadioButton) contentView.findViewById(R.id.cbox_act_pic_color_all);
        // All eleven color buttons share onClick, and each reports a fixed string resource as its
        // value.
        allBtn.setOnClickListener(this);
        blackBtn = (RadioButton) contentView.findViewById(R.id.cbox_act_pic_color_black);
        blackBtn.setOnClickListener(this);
        greenBtn = (RadioButton) contentView.findViewById(R.id.cbox_act_pic_color_green);
        greenBtn.setOnClickListener(this);
        pinkBtn = (RadioButton) contentView.findViewById(R.id.cbox_act_pic_color_pink);
        pinkBtn.setOnClickListener(this);
        pupBtn = (RadioButton) contentView.findViewById(R.id.cbox_act_pic_color_pup);
        pupBtn.setOnClickListener(this);
        whiteBtn = (RadioButton) contentView.findViewById(R.id.cbox_act_pic_color_white);
        whiteBtn.setOnClickListener(this);
        museBtn = (RadioButton) contentView.findViewById(R.id.cbox_act_pic_color_muse);
        museBtn.setOnClickListener(this);
        redBtn = (RadioButton) contentView.findViewById(R.id.cbox_act_pic_color_red);
        redBtn.setOnClickListener(this);
        springBtn = (RadioButton) contentView.findViewById(R.id.cbox_act_pic_color_spring);
        springBtn.setOnClickListener(this);
        yellowBtn = (RadioButton) contentView.findViewById(R.id.cbox_act_pic_color_yellow);
        yellowBtn.setOnClickListener(this);
        blueBtn = (RadioButton) contentView.findViewById(R.id.cbox_act_pic_color_blue);
        blueBtn.setOnClickListener(this);
        colorContent = (LinearLayout) contentView.findViewById(R.id.ll_color_content);
        gridView.setAdapter(tabAdapter);
        gridView.setOnItemClickListener(this);
        // Routes every dismissal, whatever its cause, to onDismiss and so to
        // callback.onPopupDismissed.
        setOnDismissListener(this);
        // Must run in the constructor, because showFilter hands these lists to
        // TabAdapter.setItems, which reads their size and fails on a null list.
        loadTabData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Example: tapping all reports (color_system text, all text) and clears the second and
            // third groups, leaving the check in the first group.
            case R.id.cbox_act_pic_color_all:
                selectedValue = context.getString(R.string.all);
                callback.onFilterSelected(context.getString(R.string.color_system), selectedValue);
                rgTow.clearCheck();
                rgThree.clearCheck();
                currentType = TYPE_COLOR;
                break;
            case R.id.cbox_act_pic_color_black:
                selectedValue = context.getString(R.string.back);
                callback.onFilterSelected(context.getString(R.string.color_system), selectedValue);
                rgFirst.clearCheck();
                rgThree.clearCheck();
                currentType = TYPE_COLOR;
                break;
            case R.id.cbox_act_pic_color_blue:
                selectedValue = context.getString(R.string.color_blue);
                callback.onFilterSelected(context.getString(R.string.color_system), selectedValue);
                rgFirst.clearCheck();
                rgTow.clearCheck();
                currentType = TYPE_COLOR;
                break;
            case R.id.cbox_act_pic_color_green:
                selectedValue = context.getString(R.string.green);
                callback.onFilterSelected(context.getString(R.string.color_system), selectedValue);
                rgTow.clearCheck();
                rgThree.clearCheck();
                currentType = TYPE_COLOR;
                break;
            case R.id.cbox_act_pic_color_muse:
                selectedValue = context.getString(R.string.muse);
                callback.onFilterSelected(context.getString(R.string.color_system), selectedValue);
                rgFirst.clearCheck();
                rgThree.clearCheck();
                currentType = TYPE_COLOR;
                break;
            case R.id.cbox_act_pic_color_pink:
                selectedValue = context.getString(R.string.pink);
                callback.onFilterSelected(context.getString(R.string.color_system), selectedValue);
                rgFirst.clearCheck();
                rgThree.clearCheck();
                currentType = TYPE_COLOR;
                break;
            case R.id.cbox_act_pic_color_pup:
                selectedValue = context.getString(R.string.color_pup);
                callback.onFilterSelected(context.getString(R.string.color_system), selectedValue);
                rgFirst.clearCheck();
                rgThree.clearCheck();
                currentType = TYPE_COLOR;
                break;
            case R.id.cbox_act_pic_color_red:
                selectedValue = context.getString(R.string.red_color);
                callback.onFilterSelected(context.getString(R.string.color_system), selectedValue);
                rgThree.clearCheck();
                rgTow.clearCheck();
                currentType = TYPE_COLOR;
                break;
            case R.id.cbox_act_pic_color_spring:
                currentType = TYPE_COLOR;
                selectedValue = context.getString(R.string.spring_color);
                callback.onFilterSelected(context.getString(R.string.color_system), selectedValue);
                rgFirst.clearCheck();
                rgTow.clearCheck();
                break;
            case R.id.cbox_act_pic_color_white:
                selectedValue = context.getString(R.string.color_white);
                callback.onFilterSelected(context.getString(R.string.color_system), selectedValue);
                rgTow.clearCheck();
                rgThree.clearCheck();
                currentType = TYPE_COLOR;
                break;
            case R.id.cbox_act_pic_color_yellow:
                selectedValue = context.getString(R.string.yellow);
                callback.onFilterSelected(context.getString(R.string.color_system), selectedValue);
                rgFirst.clearCheck();
                rgTow.clearCheck();
                currentType = TYPE_COLOR;
                break;
            // Acts only while the panel is showing. dismiss() runs first, so onPopupDismissed
            // reaches the callback before the (null, null) pair that means the panel closed
            // without a choice.
            case R.id.rl_tab_parent:
                if (isShowing()) {
                    dismiss();
                    callback.onFilterSelected(null, null);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gv_act_pic_tab:
                tabAdapter.setSelectedPosition(position);
                selectedPositions.put(selectedTitle, position);
                selectedValue = (String) tabAdapter.getItem(position);
                clearColorChecks();
                callback.onFilterSelected(selectedTitle, selectedValue);
                break;
        }
    }

    /**
     * Prepares the content for type and restores the highlight, then toggles the window. When
     * hidden it opens as a drop-down below anchor; when already showing it dismisses and reports
     * (null, null), so two calls in a row close the panel. The items are reloaded even on the
     * closing call.
     */
    public void showFilter(View anchor, int type) {
        this.currentType = type;
        switch (type) {
            case TYPE_SPACE:
                selectedTitle = context.getResources().getString(R.string.space);
                tabAdapter.setItems(spaceList);
                if (gridView.getVisibility() == View.GONE) {
                    gridView.setVisibility(View.VISIBLE);
                }
                if (colorContent.getVisibility() == View.VISIBLE) {
                    colorContent.setVisibility(View.GONE);
                }
                break;
            case TYPE_STYLE:
                tabAdapter.setItems(styleList);
                selectedTitle = context.getResources().getString(R.string.style);
                if (gridView.getVisibility() == View.GONE) {
                    gridView.setVisibility(View.VISIBLE);
                }
                if (colorContent.getVisibility() == View.VISIBLE) {
                    colorContent.setVisibility(View.GONE);
                }
                break;
            case TYPE_PART:
                selectedTitle = context.getResources().getString(R.string.part);
                tabAdapter.setItems(partList);
                if (gridView.getVisibility() == View.GONE) {
                    gridView.setVisibility(View.VISIBLE);
                }
                if (colorContent.getVisibility() == View.VISIBLE) {
                    colorContent.setVisibility(View.GONE);
                }
                break;
            // The color rows replace the grid. tabAdapter keeps its previous list, and the
            // highlight restore below still runs against that list.
            case TYPE_COLOR:
                selectedTitle = context.getResources().getString(R.string.color);
                if (gridView.getVisibility() == View.VISIBLE) {
                    gridView.setVisibility(View.GONE);
                }

                if (colorContent.getVisibility() == View.GONE) {
                    colorContent.setVisibility(View.VISIBLE);
                }

                break;
            default:
                break;
        }
        // The highlight is restored only after something has been picked. While the map is empty,
        // the adapter keeps its current highlight, which starts at 0. Otherwise a title with no
        // entry falls back to 0. Example: after picking 3 under space, opening style highlights 0
        // and reopening space highlights 3.
        if (selectedPositions != null && selectedPositions.size() != 0) {
            if (!TextUtils.isEmpty(selectedTitle)) {
                if (tabAdapter != null) {
                    if (selectedPositions.containsKey(selectedTitle)) {
                        int i = selectedPositions.get(selectedTitle);
                        tabAdapter.setSelectedPosition(i);
                    } else {
                        tabAdapter.setSelectedPosition(0);
                    }
                }
            }

        }

        if (!isShowing()) {
            // From API 24, the height is set to the pixels between the anchor's bottom edge and
            // the bottom of the display, so the panel fills exactly the space below the anchor.
            // Example: a display height of 1920 with the anchor bottom at 300 gives 1620.
            if (Build.VERSION.SDK_INT >= 24) {
                Rect rect = new Rect();         //window Rect
                anchor.getGlobalVisibleRect(rect);
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(h);
                this.showAsDropDown(anchor, 0, 0);
            } else {
                this.showAsDropDown(anchor);
            }
            LogUtil.error("yi", "pop---->VVVVV");
        } else {
            dismiss();
            callback.onFilterSelected(null, null);
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Reads the string-array resources once. Arrays.asList wraps each array in a fixed-size list,
     * which TabAdapter copies rather than changes.
     */
    private void loadTabData() {
        spaceNames = context.getResources().getStringArray(R.array.tab_space);
        spaceList = Arrays.asList(spaceNames);
        houseStyleNames = context.getResources().getStringArray(R.array.tab_house_style);
        styleNames = context.getResources().getStringArray(R.array.tab_style);
        styleList = Arrays.asList(styleNames);
        partNames = context.getResources().getStringArray(R.array.str_tab_part);
        partList = Arrays.asList(partNames);
    }

    /**
     * Unchecks every color button in all three rows; used when a grid cell becomes the active
     * choice.
     */
    private void clearColorChecks() {
        rgFirst.clearCheck();
        rgTow.clearCheck();
        rgThree.clearCheck();
    }

    @Override
    public void onDismiss() {
        callback.onPopupDismissed();
    }


    /**
     * Implemented by the host. onFilterSelected receives a title and value for a choice, or (null,
     * null) when the panel closes through the background or a repeated showFilter.
     * onPopupDismissed follows every dismissal.
     */
    public interface FilterCallback {

        void onFilterSelected(String title, String value);

        void onPopupDismissed();
    }

    /**
     * Must be set before the panel is shown or touched, because every handler calls the callback
     * directly.
     */
    public void setFilterCallback(FilterCallback callback) {
        this.callback = callback;
    }

    /**
     * Grid adapter over a private copy of the current string list, with one highlighted position.
     * selectedPosition starts at 0, so the first cell is highlighted until it changes. A position
     * past the end of a shorter list highlights no cell.
     */
    class TabAdapter extends BaseListAdapter {
        private String[] tabTitles;
        private List<String> items = new ArrayList<>();
        private int selectedPosition;
        private int lastPosition;

        public TabAdapter() {
        }

        /**
         * Accepts any int. notifyDataSetChanged redraws the grid so the highlight moves at once.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Copies the given list into items, so later changes to the caller's list are not seen
         * here. A null list throws at size().
         */
        public void setItems(List<String> mlist) {
            items.clear();
            LogUtil.error("yi", "mlist_Long---->" + mlist.size());
            items.addAll(mlist);
            notifyDataSetChanged();

        }


        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // The grid passes positions within items, and ArrayList throws for any other index.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(GalaxyAppliaction.getInstance())
                    .inflate(R.layout.activity_pic_tab_gvitem_layout, null);
            TextView tv = (TextView) view.findViewById(R.id.cbox_act_pic_tabs);
            tv.setText(items.get(position));
            // The selected cell gets white text on bg_picture_filter, and every other cell gets
            // the second color on bg_select_nor.
            if (selectedPosition == position) {
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setBackgroundResource(R.drawable.bg_picture_filter);
            } else {
                tv.setTextColor(Color.parseColor("#646464"));
                tv.setBackgroundResource(R.drawable.bg_select_nor);
            }
            return view;
        }
    }
}
