package com.cyvelix.h;

import com.cyvelix.init.KfUser;

/**
 * The help desk user as the app's screens fill it: f the user's mobile number (the account), a
 * the user's name.
 */
public class c_2 extends KfUser {

    public String a;
    public String f;

    @Override
    public String getAccount() {
        return f;
    }

    @Override
    public String getUserName() {
        return a;
    }
}
