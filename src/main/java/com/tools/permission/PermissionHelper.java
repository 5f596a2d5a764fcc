/*
 * Collects the given permissions that are not yet granted and, if there is at least one, makes a
 * single runtime request with request code 1.
 */
package com.tools.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper
{
    /** Asks for the permissions not granted yet, or for all of them when onlyMissing is false. */
    public static void requestPermissions(Activity activity, List<String> permissions, boolean onlyMissing) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // When nothing is missing, no request is made even if onlyMissing is false. When it is
            // false, already granted permissions are asked again along with the missing ones.
            List<String> asked = onlyMissing ? missing : permissions;
            // Passing new String[0] lets toArray allocate an array of the right size.
            ActivityCompat.requestPermissions(activity, asked.toArray(new String[0]), 1);
        }
    }
}
