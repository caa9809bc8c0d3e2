/*
 * Dialog button handler that asks the runtime-permission library to repeat the request held in its
 * PermissionResult, then cancels the dialog that showed the button.
 */
package com.dorrefen.fastsaver.activity;

import android.content.DialogInterface;

import com.github.florent37.runtimepermission.PermissionResult;

public final class PermissionRetryListener implements DialogInterface.OnClickListener {
    private final PermissionResult result;

    public PermissionRetryListener(PermissionResult permissionResult) {
        result=permissionResult;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        result.askAgain();
        dialogInterface.cancel();
    }
}
