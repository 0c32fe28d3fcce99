/*
 * Base row holder: it inflates the layout given by getLayoutId, tags the root view with itself so
 * that BaseListAdapter can fetch it again on reuse, and then lets the subclass look up its child
 * views.
 */
package com.lanlatra.umwidget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewHolder implements ViewFactory {
    public View rootView;

    protected Context context;

    /**
     * 返回布局资源ID
     */
    protected abstract int getLayoutId();

    @Override
    public final View createView(Context context, ViewGroup parent, boolean attach2Root) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parent, attach2Root);
        // BaseListAdapter.getView reads this tag back as the holder, so binding breaks without it.
        view.setTag(this);
        rootView= view;
        // Must run after rootView is assigned, because findView searches from rootView.
        findViews();
        return view;

    }

    /**
     * 初始化界面
     */
    protected void findViews() {

    }

    /**
     * 通过id找到view
     */
    public View findView(int id) {
        return rootView.findViewById(id);
    }

}
