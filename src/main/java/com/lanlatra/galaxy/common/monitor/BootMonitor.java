/*
 * Starts a service in this app's own package whenever a broadcast arrives, picking the connected
 * service for one action and the core service for every other action.
 */
package com.lanlatra.galaxy.common.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class BootMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent starts nothing.
		if (intent != null) {
			String action = intent.getAction();
			
			if (TextUtils.equals(action, "com.iyiqi.galaxy.call.connected.service")) {
				Intent service = new Intent("com.iyiqi.galaxy.ConnectedService");
				// Tying the intent to this package keeps it explicit, since newer Android releases
				// reject implicit service intents.
				service.setPackage(context.getPackageName());
				context.startService(service);
			} else if (TextUtils.equals(action , "com.iyiqi.galaxy.call.core.service")) {
				Intent service = new Intent("com.iyiqi.galaxy.CoreService");
				service.setPackage(context.getPackageName());
				context.startService(service);
			} else {
				// Any other action, including a null one, also starts the core service.
				Intent service = new Intent("com.iyiqi.galaxy.CoreService");
				service.setPackage(context.getPackageName());
				context.startService(service);
			}
			
		}
	}
}
