package com.lanlatra.lib.api.base;

/**
 * BaseApiFragment under the name some list fragments extend.
 */
public abstract class BaseListFragment extends BaseApiFragment {
}
