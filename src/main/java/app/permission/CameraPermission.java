/*
 * Tracks whether the camera permission is held and asks for it at runtime on Android 6.0 (M) and
 * later. requestCamera sets granted from the current permission state and, if the permission is
 * missing, starts the system request with the caller's request code. The activity must pass the
 * answer to handleResult. Below M the permission is granted at install time, so granted is set
 * straight to true.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class CameraPermission {
    public final void requestCamera(Activity activity, int requestCode) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // granted stays false until handleResult when
            // the request is shown.
            this.granted = ContextCompat.checkSelfPermission(activity.getApplicationContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
            if (!this.granted) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, requestCode);
            }
        } else {
            this.granted = true;
        }
    }

    public final void handleResult(Context context, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        // Only the first result is read; an empty array, as after an interrupted request, leaves
        // granted false.
        this.granted = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (this.granted) {
            Toast.makeText(context, "Now you can use camera", Toast.LENGTH_SHORT).show();
        }
    }

    public final boolean isGranted() {
        return this.granted;
    }

    public boolean granted;
}
