package com.lanlatra.lib.api.base;

/**
 * The listeners the API screens take, under every name their subclasses use. Each method falls
 * through to the next, so a listener overrides whichever name it knows and the bases call the
 * first one.
 */
public interface ScreenCallbacks {

    /**
     * A pull to refresh, a reload or a retry asked for by the user.
     */
    interface OnLoadTriggerListener {
        default void onRefresh() {
            onLoadTrigger();
        }

        default void onLoadTrigger() {
            onReload();
        }

        default void onReload() {
            onTrigger();
        }

        default void onTrigger() {
            onRequest();
        }

        default void onRequest() {
            onRetry();
        }

        default void onRetry() {
        }
    }

    interface OnRefreshListener extends OnLoadTriggerListener {
    }

    interface RefreshCallback extends OnLoadTriggerListener {
    }

    interface ReloadListener extends OnLoadTriggerListener {
    }

    interface RequestCallback extends OnLoadTriggerListener {
    }

    interface RetryCallback extends OnLoadTriggerListener {
    }

    interface OnNetworkRetryListener extends OnLoadTriggerListener {
    }

    interface RetryListener extends OnLoadTriggerListener {
    }

    /**
     * Told true once every permission asked for is granted, false when one is refused.
     */
    interface PermissionCallback {
        default void onResult(boolean granted) {
            onPermissionResult(granted);
        }

        default void onPermissionResult(boolean granted) {
        }
    }

    interface OnPermissionResultListener extends PermissionCallback {
    }
}
