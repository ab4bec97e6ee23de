/*
 * Checks the location channel's methods as Dart calls them. get_current_location asks for the
 * permission (code 5) and checks the providers. open_location_settings is answered when the screen
 * returns (code 6). turn_on_gps answers at once, and again for each later result with code 3.
 * Fixes are fed in through the shadow of the activity's LocationManager.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.fazzcard.android.R;

import io.flutter.view.FlutterView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class LocationTest extends AppTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Every fix names the GPS provider; only its coordinates are checked.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void theCurrentLocationComesOnceThePermissionIsGranted() {
        FlutterView.Replies replies = send("location", "get_current_location");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        // Without the permission, only fine location is asked for, with code 5.
        assertArrayEquals(new String[]{FINE}, request.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(FINE);
        // Granting lets the lookup go on and register for updates.
        activity.onRequestPermissionsResult(5, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        locationManager().simulateLocation(fix(-6.2, 106.8));
        idle();
        // The second fix adds no answer, because updates were removed after the first. The one
        // answer is the text form of the pair.
        locationManager().simulateLocation(fix(1.0, 2.0));
        idle();
        assertEquals(Collections.singletonList("Loc(latitude=-6.2, longitude=106.8)"), replies.values);
    }

    @Test
    public void aRefusedPermissionOrNoEnabledProviderFails() {
        FlutterView.Replies replies = send("location", "get_current_location");
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        // A denial with a rationale allowed is reported as a plain failure.
        activity.onRequestPermissionsResult(5, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertError("ERROR", "Gps permission is not granted", replies.values.get(0));

        shadowOf(activity.getApplication()).grantPermissions(FINE);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The permission is now granted and both providers are off, so the call is answered at
        // once with a failure.
        assertError("ERROR", "Location is turned off", call("location", "get_current_location"));
    }

    @Test
    public void theLocationSettingsScreenAnswersWhenItReturns() {
        FlutterView.Replies replies = send("location", "open_location_settings");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(6, settings.requestCode);
        // Nothing comes back while the settings screen is open.
        assertEquals(0, replies.values.size());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Whatever the screen returns, the answer is a single null.
        assertEquals(Collections.singletonList(null), replies.values);
    }

    @Test
    public void turningOnGpsOpensTheSettingsAndResumesOnResult() {
        shadowOf(activity.getApplication()).grantPermissions(FINE);
        FlutterView.Replies replies = send("location", "turn_on_gps");
        // The settings screen is started with no request code, next to a toast, and the call is
        // answered with an error straight away.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(activity.getString(R.string.warning_register_failed_turn_on_request_gps), ShadowToast.getTextOfLatestToast());
        assertError("ERROR", "There is no callback if gps is activated, try again", replies.values.get(0));

        // Results with code 3 are still answered on the same Replies: RESULT_OK with null,
        // anything else with a failure.
        shadowOf(activity).callOnActivityResult(3, Activity.RESULT_OK, null);
        assertNull(replies.values.get(1));
        shadowOf(activity).callOnActivityResult(3, Activity.RESULT_CANCELED, null);
        assertError("ERROR", "Failed to turn on gps", replies.values.get(2));
    }
}
