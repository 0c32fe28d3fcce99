/*
 * A base dialog for choosing one item from a list in a shared layout. The layout has a list, a
 * title text, a hidden search box and a no-data stub. Subclasses build the view by calling
 * createView from their constructors. createView looks up the views, then calls the abstract
 * setupAdapter and setupListeners hooks. A chosen item, or the current selected value on a button
 * click, is passed to the callback, and then the dialog is dismissed.
 */
package com.lanlatra.umwidget.view;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.umwidget.ResourceIds;
import com.lanlatra.umwidget.adapter.FriendListAdapter;
import com.lanlatra.umwidget.listener.ListenerHolder.DataCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectDialog<E> extends Dialog implements View.OnClickListener {

    protected ViewStub noDataStub;
    protected View noDataView;
    protected TextView searchText;
    protected Location location = null;

    protected FriendListAdapter<E> adapter = null;
    protected ListView listView;

    protected View contentView;

    protected E selected;

    protected DataCallback<E> callback;
    protected DataCallback<List<E>> listCallback;
    protected List<Integer> selectedPositions = new ArrayList<Integer>();

    public BaseSelectDialog(Context context) {
        this(context, 0);
    }

    public BaseSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setCallback(DataCallback<E> callback) {
        this.callback = callback;
    }

    public void setListCallback(DataCallback<List<E>> listCallback) {
        this.listCallback = listCallback;
    }

    /**
     * listView, noDataStub and searchText are looked up before the two hooks run, so subclasses
     * can use them inside setupAdapter and setupListeners.
     */
    protected View createView() {

        contentView = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutRes.comm_at_friends_layout, null, false);
        this.listView = (ListView) contentView.findViewById(ResourceIds.IdRes.comm_at_friend_listview);
        noDataStub = (ViewStub) contentView.findViewById(ResourceIds.IdRes.stub_no_data);
        searchText = (TextView) contentView.findViewById(ResourceIds.IdRes.search_tv);
        contentView.findViewById(ResourceIds.IdRes.search_lastes_btn).setVisibility(View.GONE);

        setupAdapter();
        setupListeners();

        // hideSearchBox reads contentView, so it must come after the assignment above.
        hideSearchBox();
        // Back and ok both get this dialog as their click listener, but ok is hidden just below,
        // so in practice only back triggers onClick.
        contentView.findViewById(ResourceIds.IdRes.search_back_btn).setOnClickListener(this);
        contentView.findViewById(ResourceIds.IdRes.search_ok_btn).setOnClickListener(this);

        contentView.findViewById(ResourceIds.IdRes.search_ok_btn).setVisibility(View.GONE);

        return contentView;
    }

    private void hideSearchBox() {
        contentView.findViewById(ResourceIds.IdRes.comm_search_edittext).setVisibility(View.GONE);
    }

    protected abstract void setupAdapter();

    protected abstract void setupListeners();

    /**
     * The item is read only when a callback is set; the dialog is dismissed in every case.
     */
    protected void onItemChosen(int position) {
        if (callback != null) {
            selected = adapter.getItem(position);
            callback.onSelected(selected);
        }

        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onSelected(selected);
        }

        dismiss();
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept in noDataView and later
     * calls just make it visible.
     */
    protected void showNoData() {
        if (noDataStub != null && noDataView == null) {
            noDataView = noDataStub.inflate();
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before the first showNoData there is no view to hide, so this does nothing.
     */
    protected void hideNoData() {
        if (noDataView != null && noDataView.getVisibility() == View.VISIBLE) {
            noDataView.setVisibility(View.GONE);
        }
    }
}
