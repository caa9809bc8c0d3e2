// Stand-in for com.github.florent37:runtime-permission (not served here): called when every permission is granted.
package com.github.florent37.runtimepermission.callbacks;

import com.github.florent37.runtimepermission.PermissionResult;

public interface AcceptedCallback {
    void onAccepted(PermissionResult result);
}
