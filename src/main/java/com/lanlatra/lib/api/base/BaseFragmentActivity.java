package com.lanlatra.lib.api.base;

/**
 * BaseActivity under the name the screens that hold fragments extend; BaseActivity is already a
 * FragmentActivity.
 */
public abstract class BaseFragmentActivity extends BaseActivity {
}
