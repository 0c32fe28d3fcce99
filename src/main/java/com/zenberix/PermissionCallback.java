package com.zenberix;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Permission callback to notify if the permissions has been granted or denied.
 */
public abstract class PermissionCallback {
    /**
     * Permissions this callback still waits for. Duplicates collapse because this is a set.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);

    /**
     * Checks the permission result.
     */
    public final synchronized boolean onPermissionResult(@NonNull String permission, int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.remove(permission);
            if (pendingPermissions.isEmpty()) {
                onComplete();
                return true;
            } else {
                return false;
            }
        } else {
            onPermissionDenied(permission);
            return true;
        }
    }

    /**
     * Adds a batch of pending permissions.
     */
    public final synchronized void addPendingPermissions(@NonNull String[] permissions) {
        Collections.addAll(this.pendingPermissions, permissions);
    }

    /**
     * Notify if all the pending permissions have been granted.
     */
    public abstract void onComplete();

    /**
     * Notify if one of the permissions is denied.
     */
    public abstract void onPermissionDenied(String permission);
}
