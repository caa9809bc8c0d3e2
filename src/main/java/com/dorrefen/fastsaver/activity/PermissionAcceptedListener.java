package com.dorrefen.fastsaver.activity;

import com.github.florent37.runtimepermission.PermissionResult;
import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;

/**
 * Accepted callback that requestStoragePermission passes into its request chain.
 */
public final class PermissionAcceptedListener implements AcceptedCallback {
    @Override
    public void onAccepted(PermissionResult permissionResult) {
        // nothing to do once the permission is granted
    }
}
