// Stand-in for com.github.florent37:runtime-permission (not served here): a small working
// replacement on top of the framework's permission request. Missing permissions are requested
// through a headless fragment, whose onRequestPermissionsResult hands the outcome to the callbacks.
package com.github.florent37.runtimepermission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.github.florent37.runtimepermission.callbacks.DeniedCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuntimePermission {
    private static final String TAG = "runtime_permission_request";
    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private final List<AcceptedCallback> accepted = new ArrayList<>();
    private final List<DeniedCallback> denied = new ArrayList<>();

    private RuntimePermission(FragmentActivity activity) {
        this.activity = activity;
    }

    public static RuntimePermission askPermission(FragmentActivity activity) {
        return new RuntimePermission(activity);
    }

    public RuntimePermission request(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public RuntimePermission onAccepted(AcceptedCallback callback) {
        accepted.add(callback);
        return this;
    }

    public RuntimePermission onDenied(DeniedCallback callback) {
        denied.add(callback);
        return this;
    }

    public void ask() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onResult(missing);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(missing.toArray(new String[0]), 23);
    }

    void onResult(List<String> deniedPermissions) {
        PermissionResult result = new PermissionResult(this);
        if (deniedPermissions.isEmpty()) {
            for (AcceptedCallback callback : accepted) callback.onAccepted(result);
        } else {
            // Every denial goes to the onDenied callbacks in this stub, while the library also
            // sorts permanently denied permissions out to its own onForeverDenied callbacks.
            for (DeniedCallback callback : denied) callback.onDenied(result);
        }
    }

    public static class RequestFragment extends Fragment {
        RuntimePermission owner;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) deniedPermissions.add(permissions[i]);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
            if (owner != null) owner.onResult(deniedPermissions);
        }
    }
}
