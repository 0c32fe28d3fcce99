package com.lanlatra.galaxy.common.base.activity;

/**
 * MessengerServiceConnection under the name some screens use.
 */
public class ServiceBinding extends MessengerServiceConnection {

    public ServiceBinding(Host host, String className, int[] messageIds) {
        super(host, className, messageIds);
    }
}
