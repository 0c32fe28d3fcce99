package com.cyvelix.c;

import com.cyvelix.callback.KfCallback;

/**
 * The name under which the app's screens pass their help desk init callback (a KfCallback).
 */
public interface a_2 extends KfCallback {
}
