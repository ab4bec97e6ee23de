/*
 * Replaces Toast.makeText in tests by taking the toast Robolectric builds and adding the
 * platform's text view when the caller's app targets below R, so code that reads toast.getView()
 * finds a view there.
 */
package app;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast.makeText gives a text toast no view. On a device, an app that targets an SDK
 * below 30 (as this one does) gets the platform's text toast layout, which ToastPlugin reads: this
 * shadow does what the platform does there. Set for every test in robolectric.properties.
 */
@Implements(Toast.class)
public class PlatformTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // The check reads the given context's ApplicationInfo on every call, so a test that raises
        // targetSdkVersion to R or above gets a toast with no view.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
            toast.setView(ToastPresenter.getTextToastView(context, text));
        }
        return toast;
    }
}
