// Stand-in for com.github.florent37:runtime-permission (not served here): called when a permission is denied.
package com.github.florent37.runtimepermission.callbacks;

import com.github.florent37.runtimepermission.PermissionResult;

public interface DeniedCallback {
    void onDenied(PermissionResult result);
}
