/*
 * A screen-wide popup holding a three-column grid of items loaded through ProcessBean.loadList and
 * shown by SchoolAdapter. The constructor builds the adapter, so the listener and selected index
 * set later are pushed to it right away. A tap on the content root closes the popup.
 */
package com.lanlatra.galaxy.home.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.home.adapter.SchoolAdapter;
import com.lanlatra.galaxy.home.bean.ProcessBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SchoolMenuPopupWindow extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View contentView;
    private Context context;
    private SchoolAdapter.OnSchoolSelectListener itemListener;
    private SchoolAdapter adapter;
    private int selectedIndex;

    /**
     * Registered on the content root, so a tap that no child consumes dismisses the popup.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    public SchoolMenuPopupWindow(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_school_menu_layout, null);
        contentView.setOnClickListener(this);
        GalaxyAppliaction.getInstance().getScreenHeight();
        int screenWidth = GalaxyAppliaction.getInstance().getScreenWidth();

        setContentView(contentView);

        setWidth(screenWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setAnimationStyle(R.style.AnimationSchoolMenu);

        // itemListener is still null when this runs, so the adapter first receives null until
        // setItemListener is called.
        initList();
    }

    /**
     * 点击按钮所在的视图
     *
     * @param parent
     */
    public void toggle(View parent) {
        // The x offset is the screen width minus the popup width. With the width set to the screen
        // width, this is 0, so the popup aligns with the anchor's left edge, 1 px below it.
        if (!isShowing()) {
            int popupWidth = getWidth();
            int screenWidth = GalaxyAppliaction.getInstance().getScreenWidth();
            showAsDropDown(parent, screenWidth - popupWidth, 1);
        } else {
            dismiss();
        }
    }

    private void initList() {
        RecyclerView list = (RecyclerView) contentView.findViewById(R.id.my_process_list);
        adapter = new SchoolAdapter(context);
        adapter.setItems(loadSchools());

        // One GridLayoutManager with three spans per row is shared by the adapter and the
        // RecyclerView.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        adapter.setLayoutManager(manager);
        adapter.setListener(itemListener);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
    }


    /**
     * The listener is stored and, when the adapter exists, forwarded to it immediately.
     */
    public void setItemListener(SchoolAdapter.OnSchoolSelectListener itemListener) {
        this.itemListener = itemListener;
        if (adapter != null) {
            adapter.setListener(itemListener);
        }
    }

    /**
     * After the selected stage changes, every row is rebound so the highlight moves.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (adapter != null) {
            adapter.setSelectedStage(selectedIndex);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The items are copied into a new list. A null or empty result gives an empty list.
     */
    private ArrayList<ProcessBean> loadSchools() {
        ArrayList<ProcessBean> rawItems = ProcessBean.loadList(context, true);
        ArrayList<ProcessBean> items = new ArrayList<>();
        if (rawItems != null && !rawItems.isEmpty()) {
            for (ProcessBean processBean : rawItems) {
                items.add(processBean);
            }
        }

        return items;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logs a fixed analytics event key, then closes the popup.
        MobclickAgent.onEvent(context, "ZhuangXiuXueTang_QieHuanYeMIan");
        dismiss();
    }

    /**
     * The background goes on the content root, not on the popup window itself.
     */
    public void setBackgroundRes(int resId) {
        if (contentView != null) {
            contentView.setBackgroundResource(resId);
        }
    }
}
