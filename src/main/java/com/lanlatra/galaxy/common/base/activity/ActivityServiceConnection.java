package com.lanlatra.galaxy.common.base.activity;

/**
 * MessengerServiceConnection under the name some screens use.
 */
public class ActivityServiceConnection extends MessengerServiceConnection {

    public ActivityServiceConnection(Host host, String className, int[] messageIds) {
        super(host, className, messageIds);
    }
}
