// Stand-in for com.github.florent37:runtime-permission (not served here): the outcome of a request,
// which can ask for the same permissions again.
package com.github.florent37.runtimepermission;

public class PermissionResult {
    private final RuntimePermission runtimePermission;

    PermissionResult(RuntimePermission runtimePermission) {
        this.runtimePermission = runtimePermission;
    }

    public void askAgain() {
        runtimePermission.ask();
    }
}
