package com.lanlatra.umwidget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * View 工厂类,将View 的初始化等过程抽离出来
 *
 */
public interface ViewFactory {

    /**
     * 返回view
     *
     * @param attachToRoot 是否返回root view,一般为false,不返回
     */
    View createView(Context context, ViewGroup viewGroup, boolean attachToRoot);

}
