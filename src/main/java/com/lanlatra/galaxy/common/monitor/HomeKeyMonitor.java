/*
 * Watches the system's close-dialogs broadcast and, when its reason extra reports the Home key,
 * looks up this app's process among the running processes and posts message 107 to the handler
 * given at construction. The message is sent when the process is foreground or missing from the
 * list; a listed process at another importance sends nothing. With no no-argument constructor, the
 * receiver is registered from code.
 */
package com.lanlatra.galaxy.common.monitor;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanlatra.lib.log.LogUtil;

import java.util.List;

public class HomeKeyMonitor extends BroadcastReceiver {
	private static final String reasonKey = "reason";
	private static final String recentAppsReason = "recentapps";
	private static final String homeKeyReason = "homekey";
	private static final String lockReason = "lock";

	private final ActivityManager activityManager;
	private final Handler handler;
	
	public HomeKeyMonitor(Context context, Handler handler) {
		activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The handler may be null, in which case onReceive sends nothing.
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			String reason = intent.getStringExtra(reasonKey);

			if (reason != null) {
				if (reason.equals(homeKeyReason) && handler != null) {
					List<RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
					
					// A null process list sends nothing.
					if (runningProcesses != null) {
						
						// Stays true when this app's process is not among the running processes
						boolean isStop = true;
						
						for(final RunningAppProcessInfo runningProcessInfo : runningProcesses) {
							// Only a process named exactly after the package matches.
							if(runningProcessInfo.processName.equals(context.getPackageName())) {
								if(runningProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && handler != null) {
									handler.sendEmptyMessage(107);
									
									LogUtil.error("yi", "HomeKeyMonitor sendEmptyMessage MSG_APP_STOP[1]");
								}
								
								// Once the process is found, the search stops and the fallback
								// send below is skipped, whatever its importance.
								isStop = false;
								
								break;
							}
						}
						
						// The process was not listed at all, so the same message is sent.
						if(isStop && handler != null) {
							handler.sendEmptyMessage(107);
							LogUtil.error("yi", "HomeKeyMonitor sendEmptyMessage MSG_APP_STOP[2]");
						}

					}
				}
			}
		}
	}
}
