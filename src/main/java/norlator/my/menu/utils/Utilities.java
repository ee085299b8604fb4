/*
 * Holds one static check for the permission to read external storage.
 */
package norlator.my.menu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Utilities {

    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 123;

    /**
     * Asks for storage read permission when it is not granted yet; returns whether it is granted.
     */
    public static boolean checkPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The cast throws ClassCastException when context is not an Activity. A false return does
        // not mean denied: the answer comes later to the activity's onRequestPermissionsResult
        // under code 123.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
        return false;
    }
}
