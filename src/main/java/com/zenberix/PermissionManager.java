/*
 * Requests Android runtime permissions and fans the results out to PermissionCallback objects
 * through one shared instance. requestPermissions registers the callback with every permission it
 * must wait for and answers at once for permissions already granted (below API 23, for denied ones
 * too). It asks the system only for the remaining permissions that are not already pending. The
 * activity must pass its permission results to onRequestPermissionsResult, which notifies each
 * registered callback and drops those that have finished. requestManifestPermissions reads the
 * app's declared permissions and feeds them into the same path; the pending set and callback list
 * are guarded by the instance lock.
 */
package com.zenberix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Permission manager against requesting manifest permissions
 */
public final class PermissionManager {
    private static final String TAG = PermissionManager.class.getSimpleName();
    private static final String[] EMPTY_PERMISSIONS = new String[]{};
    /**
     * Eagerly created singleton, so the state below is shared by every caller.
     */
    private static final PermissionManager INSTANCE = new PermissionManager();

    /**
     * Recording the permissions which have been requested but not returned result.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    /**
     * Callbacks still waiting for at least one result; a callback leaves once its
     * onPermissionResult returns true.
     */
    private final List<PermissionCallback> callbacks = new ArrayList<>(1);

    private PermissionManager()
    {

    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null callback is simply not tracked. Otherwise it gets every requested permission as
     * pending, including ones that requestPermissions answers a moment later.
     */
    private synchronized void registerCallback(@NonNull String[] permissions, @Nullable PermissionCallback callback) {
        if (callback != null) {
            callback.addPendingPermissions(permissions);
            this.callbacks.add(callback);
        }
    }

    private synchronized void unregisterCallback(@NonNull PermissionCallback callback) {
        this.callbacks.remove(callback);
    }

    /**
     * Checks if the specified permission has been granted or not.
     */
    public static boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        // A null context counts as not granted.
        return context != null && PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, permission);
    }

    /**
     * Checks if all the specified permissions have been granted or not.
     */
    public static boolean hasPermissions(@Nullable Context context, @NonNull String[] permissions) {
        boolean hasPermission;
        // The assignment doubles as the null check: a null context yields false, and with a
        // context an empty array yields true because nothing is ANDed in.
        if (hasPermission = (context != null)) {
            for (String permission : permissions) {
                // &= keeps checking the remaining permissions after one fails, but the result
                // stays false once any is missing.
                hasPermission &= PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, permission);
            }
        }
        return hasPermission;
    }

    /**
     * Request the manifest permissions Automatically and correctly.
     */
    public synchronized void requestManifestPermissions(@Nullable final Activity activity, @Nullable final PermissionCallback callback) {
        if (activity != null) {
            // Posted to the main looper, so the lookup and request run later on the UI thread,
            // after this method has returned and released its lock.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PackageInfo info = null;
                    try {
                        Log.d(TAG, activity.getPackageName());
                        // GET_PERMISSIONS fills requestedPermissions with the permissions the
                        // manifest declares.
                        info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "A problem occurred when retrieving permissions", e);
                    }
                    // If the package lookup fails, nothing is requested and the callback is never
                    // called.
                    if (info != null) {
                        String[] requiredPermissions = info.requestedPermissions;
                        if (requiredPermissions != null) {
                            for (String permission : requiredPermissions) {
                                Log.d(TAG, "Requesting permission if necessary: " + permission);
                            }
                        }
                        // A manifest without permissions yields null; the empty array keeps
                        // requestPermissions from iterating null.
                        if (requiredPermissions == null) {
                            requiredPermissions = EMPTY_PERMISSIONS;
                        }
                        requestPermissions(activity, requiredPermissions, callback);
                    }
                }
            });
        }
    }

    /**
     * Example on API 23+: a callback asks for CAMERA and RECORD_AUDIO. CAMERA is already granted,
     * so onPermissionResult returns false and the callback stays registered. RECORD_AUDIO is
     * requested, and when its grant arrives in onRequestPermissionsResult the pending set empties,
     * onComplete runs and the callback is removed.
     */
    public synchronized void requestPermissions(@Nullable Activity activity, @NonNull String[] permissions, @Nullable PermissionCallback callback) {
        if (activity != null) {
            registerCallback(permissions, callback);
            // Before Android 6.0 only the current state of each permission is reported.
            if (Build.VERSION.SDK_INT < 23) {
                for (String permission : permissions) {
                    if (callback != null) {
                        // A denied permission triggers onPermissionDenied and unregisters the
                        // callback right away.
                        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, permission)) {
                            if (callback.onPermissionResult(permission, PackageManager.PERMISSION_DENIED)) {
                                unregisterCallback(callback);
                            }
                        } else {
                            if (callback.onPermissionResult(permission, PackageManager.PERMISSION_GRANTED)) {
                                unregisterCallback(callback);
                            }
                        }
                    }
                }
            } else {
                List<String> permissionsToRequest = new ArrayList<>(1);
                for (String permission : permissions) {
                    if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, permission)) {
                        // A permission already awaiting a system answer is not asked for again;
                        // this callback hears about it from the earlier request's result.
                        if (!pendingPermissions.contains(permission)) {
                            permissionsToRequest.add(permission);
                        }
                    } else {
                        if (callback != null) {
                            if (callback.onPermissionResult(permission, PackageManager.PERMISSION_GRANTED)) {
                                unregisterCallback(callback);
                            }
                        }
                    }
                }
                if (!permissionsToRequest.isEmpty()) {
                    String[] newPermissions = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
                    pendingPermissions.addAll(permissionsToRequest);
                    // Request code 1 is used for every request; results are matched by permission
                    // name, not by code.
                    ActivityCompat.requestPermissions(activity, newPermissions, 1);
                }
            }
        }
    }

    /**
     * Check the results of Android 6.0 version of permission request.
     */
    public synchronized void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] results) {
        int requestCount = permissions.length;
        int resultCount = results.length;
        // Only pairs present in both arrays are processed; for example, 3 permissions with 2
        // results handles indexes 0 and 1, and empty arrays process nothing.
        int loopIndex = (resultCount < requestCount) ? resultCount : requestCount;
        for (int index = 0; index < loopIndex; ++index) {
            Iterator<PermissionCallback> iterator = callbacks.iterator();
            while (iterator.hasNext()){
                if (iterator.next().onPermissionResult(permissions[index], results[index])) {
                    // Removing through the iterator rather than unregisterCallback avoids
                    // modifying the list while it is being iterated.
                    iterator.remove();
                }
            }
            // Cleared after every callback has seen the result, so a later requestPermissions call
            // can ask for this permission again.
            pendingPermissions.remove(permissions[index]);
        }
    }
}
