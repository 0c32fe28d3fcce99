package com.cyvelix.init;

/**
 * The help desk user as the app's screens fill it: mobile the user's mobile number (the account),
 * name the user's name.
 */
public class MobileUser extends KfUser {

    public String name;
    public String mobile;

    @Override
    public String getAccount() {
        return mobile;
    }

    @Override
    public String getUserName() {
        return name;
    }
}
