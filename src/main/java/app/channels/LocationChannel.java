/*
 * Handles three location requests from Flutter: getting the current position, asking for GPS to be
 * switched on, and opening the system location settings. registerChannel records the method name
 * in calledMethod and routes the call to getCurrentLocation, turnOnGps or openLocationSettings.
 * The first two install reply callbacks and then ask PermissionChecker for fine location; a grant
 * or a passing recheck leads to requestCurrentLocation or enableGps. Those use LocationProvider
 * when Play services are available, and otherwise LocationManagerProvider or the settings screen.
 * An activity result with request code 3 and RESULT_OK resumes the recorded method, while code 6
 * completes the settings call.
 */
package app.channels;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import app.location.LocationManagerProvider;
import app.location.LocationProvider;
import app.notification.NotificationHelper;
import app.permission.PermissionChecker;

import com.fazzcard.android.R;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.view.FlutterView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Serves "com.ixrozo.Fazzcard/location". Each call stores its reply callbacks in shared fields,
 * so the outcome goes to the result of the latest call. The host activity must forward
 * onActivityResult and onRequestPermissionsResult here.
 */
public final class LocationChannel {
    /**
     * Owns the permission flow; every activity and permission result is passed on to it, so its
     * requests complete only if the host activity forwards them here.
     */
    public final PermissionChecker permissionHelper;
    /**
     * Shared failure callback; both getCurrentLocation and turnOnGps replace it, and every denial
     * path, notifyGpsFailed, enableGps and dispatchCalledMethod read it.
     */
    public Function1<? super String, Unit> onFailure;
    public LocationProvider locService;
    public Function0<Unit> onSuccessOpenLocation;
    public Function2<? super Double, ? super Double, Unit> onSuccessGetLocation;
    /**
     * Built with the permission state read at request time as a plain boolean, so this instance
     * does not see a grant that comes later.
     */
    public LocationManagerProvider locManager;
    public Function0<Unit> onSuccessTurnOnGps;
    /**
     * Name of the latest incoming call, kept so dispatchCalledMethod can resume that request when
     * a request code 3 result arrives.
     */
    public String calledMethod;
    public final FlutterView flutterView;
    public final Activity activity;

    static {
        new Companion();
    }

    // Uses the Play services provider when available, otherwise the platform location manager.
    public final void requestCurrentLocation() {
        // Both branches report through onSuccessGetLocation and onFailure as they stand at this
        // moment, so the callbacks set by the latest get_current_location call receive the
        // outcome.
        boolean playServicesAvailable = NotificationHelper.INSTANCE.isPlayServicesAvailable(this.activity);
        if(playServicesAvailable) {
            this.locService = new LocationProvider(this.activity);
            this.locService.requestSingleLocation(this.onSuccessGetLocation, this.onFailure);
        } else {
            this.locManager = new LocationManagerProvider(this.activity, this.permissionHelper.hasAllPermissions(), this.onSuccessGetLocation, this.onFailure);
            this.locManager.start();
        }
    }

    /**
     * The callbacks are stored before the permission check because every outcome lambda either
     * reads onFailure or leads to enableGps, which reads both fields.
     */
    public final void turnOnGps(Result result) {
        this.onSuccessTurnOnGps = new TurnOnGpsSuccessCallback(result);
        this.onFailure = new TurnOnGpsErrorCallback(result);
        try {
            this.permissionHelper.checkAndRequest(5, 10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, null, new OnTurnOnGpsPermissionGranted(), new OnTurnOnGpsPermissionDenied(), new OnTurnOnGpsPermissionRechecked());
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is rethrown unchecked and escapes onMethodCall.
            throw new RuntimeException(e);
        }
    }

    public final void enableGps() {
        boolean playServicesAvailable = NotificationHelper.INSTANCE.isPlayServicesAvailable(this.activity);
        if(playServicesAvailable) {
            this.locService = new LocationProvider(this.activity);
            this.locService.requestLocation(this.onSuccessTurnOnGps, this.onFailure);
        } else {
            // Without Play services there is no signal here for when GPS turns on, so this opens
            // the settings screen, shows a warning and fails the call at once with a message
            // asking to retry.
            this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            Toast.makeText(this.activity, this.activity.getString(R.string.warning_register_failed_turn_on_request_gps), Toast.LENGTH_SHORT).show();
            this.onFailure.invoke("There is no callback if gps is activated, try again");
        }
    }

    public LocationChannel(FlutterView flutterView, Activity activity) {
        this.flutterView = flutterView;
        this.activity = activity;
        this.permissionHelper = new PermissionChecker(this.activity);
    }

    public final void registerChannel() {
        MethodChannel channel = new MethodChannel(this.flutterView, "com.ixrozo.Fazzcard/location");
        channel.setMethodCallHandler(new MethodCallHandler() {
            public final void onMethodCall(MethodCall call, Result result) {
                LocationChannel.this.calledMethod = call.method;
                String method = LocationChannel.this.calledMethod;
                // The hash only preselects a case and equals confirms it; a break or a missed
                // match ends at the FAILED reply below.
                switch(method.hashCode()) {
                    case -1700932220:
                        if(method.equals("get_current_location")) {
                            LocationChannel.this.getCurrentLocation(result);
                            return;
                        }
                        break;
                    case -759039304:
                        if(method.equals("open_location_settings")) {
                            LocationChannel.this.openLocationSettings(result);
                            return;
                        }
                        break;
                    case 729885772:
                        if(method.equals("turn_on_gps")) {
                            LocationChannel.this.turnOnGps(result);
                            return;
                        }
                }

                result.error("FAILED", "Method " + call.method + " not implemented in CHANNEL com.ixrozo.Fazzcard/location", null);
            }
        });
    }

    // Request code 3 answers the GPS enable request, 6 returns from the location settings screen.
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 3:
                // RESULT_OK resumes the recorded method and RESULT_CANCELED reports a failure.
                // Any other result code is ignored.
                switch(resultCode) {
                    case Activity.RESULT_OK:
                        this.dispatchCalledMethod();
                        break;
                    case Activity.RESULT_CANCELED:
                        this.notifyGpsFailed();
                        break;
                }
                break;
            case 6:
                // The settings screen's result code is not inspected; returning from it always
                // completes the open_location_settings call with success.
                this.notifyLocationOpened();
                break;
        }
        // Runs for every request code after the handling above, so PermissionChecker also receives
        // codes 3 and 6.
        this.permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards the arguments unchanged to the permission helper; nothing else in this class reacts
     * to permission results.
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The reply callbacks are installed first. A grant or passing recheck then runs
     * requestCurrentLocation, which hands them to a provider, and a denial answers through
     * LocationErrorCallback with ERROR.
     */
    public final void getCurrentLocation(Result result) {
        this.onSuccessGetLocation = new LocationSuccessCallback(result);
        this.onFailure = new LocationErrorCallback(result);
        try {
            this.permissionHelper.checkAndRequest(5, 10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, null, new OnPermissionGranted(), new OnGpsPermissionDenied(), new OnGpsPermissionRechecked());
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public final void notifyLocationOpened() {
        this.onSuccessOpenLocation.invoke();
    }

    /**
     * Request code 6 ties the return from the settings screen to notifyLocationOpened in
     * onActivityResult.
     */
    public final void openLocationSettings(Result result) {
        this.onSuccessOpenLocation = new OpenSettingsCallback(result);
        this.activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 6);
    }

    public final void notifyGpsFailed() {
        this.onFailure.invoke("Failed to turn on gps");
    }

    /**
     * Runs after RESULT_OK for request code 3. get_current_location retries the location request
     * and turn_on_gps answers success. Any other recorded name, such as open_location_settings, is
     * reported through onFailure.
     */
    public final void dispatchCalledMethod() {
        String method = this.calledMethod;
        switch(method.hashCode()) {
            case -1700932220:
                if(method.equals("get_current_location")) {
                    this.requestCurrentLocation();
                    return;
                }
                break;
            case 729885772:
                if(method.equals("turn_on_gps")) {
                    this.onSuccessTurnOnGps.invoke();
                    return;
                }
        }

        this.onFailure.invoke("Method " + this.calledMethod + " is not implemented in Channel com.ixrozo.Fazzcard/location");
    }

    /**
     * Denial path for turn_on_gps; it reports through the shared onFailure with a fixed message.
     */
    final class OnTurnOnGpsPermissionDenied extends Lambda implements Function0 {
        public final Object invoke() {
            LocationChannel.this.onFailure.invoke("Gps permission is not granted");
            return Unit.INSTANCE;
        }

        OnTurnOnGpsPermissionDenied() {
            super(0);
        }
    }

    /**
     * Grant path for get_current_location, going straight to the provider choice.
     */
    final class OnPermissionGranted extends Lambda implements Function0 {
        public final Object invoke() {
            LocationChannel.this.requestCurrentLocation();
            return Unit.INSTANCE;
        }

        OnPermissionGranted() {
            super(0);
        }
    }

    public static final class Companion {
        public Companion() {
        }
    }

    /**
     * Reads the permission state again instead of relying on the outcome, so get_current_location
     * goes ahead if the permission is now held and fails otherwise.
     */
    final class OnGpsPermissionRechecked extends Lambda implements Function0 {
        public final Object invoke() {
            if(LocationChannel.this.permissionHelper.hasAllPermissions()) {
                LocationChannel.this.requestCurrentLocation();
            } else {
                LocationChannel.this.onFailure.invoke("Gps permission is not granted");
            }

            return Unit.INSTANCE;
        }

        OnGpsPermissionRechecked() {
            super(0);
        }
    }

    /**
     * Denial path for get_current_location, reporting the same message as the turn_on_gps denial.
     */
    final class OnGpsPermissionDenied extends Lambda implements Function0 {
        public final Object invoke() {
            LocationChannel.this.onFailure.invoke("Gps permission is not granted");
            return Unit.INSTANCE;
        }

        OnGpsPermissionDenied() {
            super(0);
        }
    }

    /**
     * The same recheck for turn_on_gps, leading to enableGps when the permission is held.
     */
    final class OnTurnOnGpsPermissionRechecked extends Lambda implements Function0 {
        public final Object invoke() {
            if(LocationChannel.this.permissionHelper.hasAllPermissions()) {
                LocationChannel.this.enableGps();
            } else {
                LocationChannel.this.onFailure.invoke("Gps permission is not granted");
            }

            return Unit.INSTANCE;
        }

        OnTurnOnGpsPermissionRechecked() {
            super(0);
        }
    }

    /**
     * Grant path for turn_on_gps, going straight to enableGps.
     */
    final class OnTurnOnGpsPermissionGranted extends Lambda implements Function0 {
        public final Object invoke() {
            LocationChannel.this.enableGps();
            return Unit.INSTANCE;
        }

        OnTurnOnGpsPermissionGranted() {
            super(0);
        }
    }
}
