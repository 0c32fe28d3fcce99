/*
 * Wraps PermissionManager for runtime permission checks and requests. The single instance from
 * getInstance requests either every permission the manifest declares or a given list. Before
 * requesting, it filters out names held in the static deniedPermissions map and sends those
 * straight to the caller's onDenied. Denials reported back by PermissionManager are added to that
 * map, so later requests skip them until clearDenied empties it. Activities pass their permission
 * results to onRequestPermissionsResult, which hands them to PermissionManager.
 */
package com.lanlatra.lib.log;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zenberix.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionUtil {

    /**
     * Direct checks through PermissionManager; deniedPermissions plays no part here.
     */
    public static boolean hasPermission(Context context, String permission) {
        return PermissionManager.hasPermission(context, permission);
    }

    public static boolean hasPermissions(Context context, String permissions[]) {
        return PermissionManager.hasPermissions(context, permissions);
    }

    /**
     * onDenied may run several times per request, once for each denied name, and may run
     * synchronously before any request is made.
     */
    public abstract static class PermissionCallback {
        public abstract void onDenied(String s);

        public abstract void onComplete();
    }

    private PermissionUtil() {
    }

    /**
     * Used by the android.util.Log calls in getManifestPermissions, which do write to the log,
     * unlike LogUtil.
     */
    private String TAG = "PermissionUtil";
    private static PermissionUtil instance;
    /**
     * lock guards only the lazy creation in getInstance.
     */
    private static Object lock = new Object();
    // Permissions that were denied in this session; they are not requested again
    private static HashMap<String, Boolean> deniedPermissions = new HashMap<String, Boolean>();

    public static PermissionUtil getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PermissionUtil();
            }
            return instance;
        }
    }

    /**
     * Requests every permission declared in the manifest, except those already recorded in
     * deniedPermissions. Those are passed straight to callback.onDenied without a request. If
     * all of them are recorded, no request is made and onComplete is never called.
     */
    public void requestPermission(Activity activity, PermissionCallback callback) {
        // With manifest permissions CAMERA and RECORD_AUDIO, and CAMERA recorded as denied
        // earlier, onDenied(CAMERA) runs now and only RECORD_AUDIO is requested.
        String[] permissions = getManifestPermissions(activity);
        List<String> reqPermissions = new ArrayList<String>();
        // An empty array from getManifestPermissions leaves this loop idle, and no callback runs
        // at all.
        for (String per : permissions) {
            if (!deniedPermissions.containsKey(per)) {
                reqPermissions.add(per);
            } else {
                callback.onDenied(per);
            }
        }
        if (reqPermissions != null && !reqPermissions.isEmpty()) {
            PermissionManager.getInstance().requestPermissions(activity, reqPermissions.toArray(new String[0]), new com.zenberix.PermissionCallback() {
                                                                           @Override
                                                                           public void onPermissionDenied(String s) {
                                                                               // Removing before put leaves the map as a bare put
                                                                               // would; only key presence is ever checked, and the
                                                                               // Boolean value is never read.
                                                                               if (deniedPermissions.containsKey(s)) {
                                                                                   deniedPermissions.remove(s);
                                                                               }
                                                                               // Recording the permission here keeps later
                                                                               // requestPermission and requestPermissions calls
                                                                               // from asking for it again, until clearDenied runs.
                                                                               deniedPermissions.put(s, false);
                                                                               callback.onDenied(s);
                                                                           }

                                                                           @Override
                                                                           public void onComplete() {
                                                                               callback.onComplete();
                                                                           }
                                                                       }
            );
        }
    }

    /**
     * Lets names denied earlier be requested again by both request methods.
     */
    public static void clearDenied() {
        if (deniedPermissions != null) {
            deniedPermissions.clear();
        }
    }

    /**
     * Reads the package's own requested permissions via GET_PERMISSIONS; a failed lookup or a
     * manifest with none yields an empty array rather than null.
     */
    private synchronized String[] getManifestPermissions(@NonNull final Activity activity) {
        PackageInfo packageInfo = null;
        List<String> permissions = new ArrayList<String>(1);

        try {
            Log.d(TAG, activity.getPackageName());
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "A problem occurred when retrieving permissions", e);
        }

        if (packageInfo != null) {
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                for (String p : requestedPermissions) {
                    Log.d(TAG, "Manifest contained permission: " + p);
                    permissions.add(p);
                }
            }
        }

        return permissions.toArray(new String[permissions.size()]);
    }

    public void requestPermissions(Activity activity, String[] permissions, final PermissionCallback callback) {
        // A null array does nothing and calls neither callback method.
        if (permissions != null) {
            List<String> reqPermissions = new ArrayList<String>();
            // Filtering matches requestPermission: recorded names go to onDenied at once, the rest
            // are requested together, and nothing is requested if none remain.
            for (String per : permissions) {
                if (!deniedPermissions.containsKey(per)) {
                    reqPermissions.add(per);
                } else {
                    callback.onDenied(per);
                }
            }
            if (reqPermissions != null && !reqPermissions.isEmpty()) {
                PermissionManager.getInstance().requestPermissions(activity, reqPermissions.toArray(new String[0])
                        , new com.zenberix.PermissionCallback() {
                            @Override
                            public void onComplete() {
                                callback.onComplete();
                            }

                            @Override
                            public void onPermissionDenied(String s) {
                                if (deniedPermissions.containsKey(s)) {
                                    deniedPermissions.remove(s);
                                }

                                // Recorded as in requestPermission, so later calls from either
                                // method skip this name.
                                deniedPermissions.put(s, false);
                                callback.onDenied(s);
                            }
                        });
            }
        }
    }

    /**
     * Static so activities can forward results without getInstance; it does no filtering or
     * recording of its own.
     */
    public static void onRequestPermissionsResult(String[] permissions,  int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }
}
