/*
 * Pairs each system permission request with its callback through a fresh request code kept in
 * pending, until the activity forwards the result with that code.
 */
package com.dratavia.kidreading.basic.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks an activity's user for runtime permissions. The activity hands its
 * onRequestPermissionsResult to this object.
 */
public class PermissionRequester {

    public interface PermissionRequestCallback {
        void onStorageGranted(String... permissions);

        void onStorageDenied(String... permissions);
    }

    private final Activity activity;
    private final SparseArray<PermissionRequestCallback> pending = new SparseArray<>();
    /**
     * Codes start at 1 and only grow, so requests still waiting never share a code.
     */
    private int nextRequestCode = 1;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Already granted: the callback hears it at once. Else the rationale (when not empty) is shown
     * and the system asks the user.
     */
    public void request(String rationale, PermissionRequestCallback callback, String... permissions) {
        boolean granted = true;
        // A single missing permission sends the whole set to the system; an empty array leaves
        // granted true and the callback hears granted at once.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callback.onStorageGranted(permissions);
            return;
        }
        if (!TextUtils.isEmpty(rationale)) {
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        }
        int requestCode = nextRequestCode++;
        // Stored before asking, so the forwarded result can find this callback by its code.
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * All granted: onStorageGranted with them; else onStorageDenied with those denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequestCallback callback = pending.get(requestCode);
        // Codes that are not pending, such as the activity's own requests or a code already
        // answered, are ignored.
        if (callback == null) {
            return;
        }
        // Removed before calling back, so each request's callback runs at most once.
        pending.remove(requestCode);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // When the user interaction is cancelled the system returns empty arrays; the length check
        // turns that into a denial with an empty list instead of a grant.
        if (permissions.length > 0 && denied.isEmpty()) {
            callback.onStorageGranted(permissions);
        } else {
            callback.onStorageDenied(denied.toArray(new String[0]));
        }
    }
}
