package com.valvavia.cyvelix;

import android.content.Context;

import com.cyvelix.callback.KfCallback;
import com.cyvelix.init.KfUser;
import com.cyvelix.init.Navigator;
import com.cyvelix.utils.ResourceHelper;
import com.lanlatra.lib.log.PrefsHelper;

/**
 * The entry the app's screens call to set up the help desk user: the user gets the server and
 * app key of the settings (preference key_kf5_host, else string kf5_host; string kf5_app_key),
 * then the Navigator signs them in.
 */
public class KfUserSetup {

    public static void setUp(Context context, KfUser user, KfCallback callback) {
        ResourceHelper.init(context);
        user.setHost(PrefsHelper.getInstance(context).getString("key_kf5_host",
                context.getString(ResourceHelper.getStringId("kf5_host"))));
        user.setAppKey(context.getString(ResourceHelper.getStringId("kf5_app_key")));
        Navigator.INSTANCE.init(context, user, callback);
    }
}
