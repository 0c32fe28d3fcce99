// Stand-in for Umeng update's UpdateConfig; the stand-in agent has no log to switch.
package com.umeng.update;

public class UpdateConfig {

    public static void setDebug(boolean debug) {
    }
}
