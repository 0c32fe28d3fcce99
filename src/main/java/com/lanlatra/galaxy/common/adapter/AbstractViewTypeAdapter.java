/*
 * Abstract base that pairs a BaseAdapter with the ViewTypeCallback contract.
 */
package com.lanlatra.galaxy.common.adapter;

import android.widget.BaseAdapter;

public abstract class AbstractViewTypeAdapter extends BaseAdapter implements ViewTypeCallback {

}
