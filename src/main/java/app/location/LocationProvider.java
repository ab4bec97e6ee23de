/*
 * Fetches the device position through Google Play services' fused location client and hands
 * latitude and longitude to a caller. The constructor builds one high-accuracy request and a
 * settings request that wraps it. requestSingleLocation has requestLocation check the device
 * location settings, and only when that check passes does StartUpdatesAction call
 * startLocationUpdates. That method installs a fresh callback through setLocationCallback, clears
 * the client's registration for it, then registers for updates. The callback reports the first
 * non-null fix of a batch and unregisters itself, and all these steps share the locationCallback
 * and locationRequest fields.
 */
package app.location;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * @param activity for which location is requested
 * Determines location of user
 */
public final class LocationProvider {
    /**
     * Obtained once in the constructor and used for every later removal and registration.
     */
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Null until setLocationCallback runs, and replaced on each startLocationUpdates call.
     */
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;
    /**
     * Built into a fresh LocationSettingsRequest on each requestLocation call.
     */
    public LocationSettingsRequest.Builder settingsBuilder;
    public final Activity activity;

    public LocationProvider(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        FusedLocationProviderClient fusedClient = LocationServices.getFusedLocationProviderClient(activity);

        Intrinsics.checkExpressionValueIsNotNull(fusedClient, "LocationServices.getFuse\u2026nProviderClient(activity)");
        this.fusedLocationClient = fusedClient;
        LocationRequest request = LocationRequest.create();
        // High accuracy is asked for, with updates every 30 * 1000 = 30000 ms (30 s), but they may
        // be delivered as often as every 5 * 1000 = 5000 ms (5 s) when locations are already being
        // computed.
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(30 * 1000);
        request.setFastestInterval(5 * 1000);
        Intrinsics.checkExpressionValueIsNotNull(request, "LocationRequest.create()\u2026rval = 5 * 1000\n        }");
        this.locationRequest = request;
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(this.locationRequest);
        builder.setAlwaysShow(true);
        Intrinsics.checkExpressionValueIsNotNull(builder, "LocationSettingsRequest.\u2026redient\n                }");
        this.settingsBuilder = builder;
    }

    /**
     * Stops location update
     */
    public final void removeLocationUpdates() {
        // Unregisters whichever callback the field holds at this moment; the callback calls this
        // itself after handling a batch.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Checks the location settings for [LocationRequest]
     *
     * @param onSuccess is invoked when the location settings are satisfied
     * @param onFailure is invoked when the settings resolution can't be started
     */
    public final void requestLocation(final Function0<Unit> onSuccess, final Function1<? super String, Unit> onFailure) {
        Intrinsics.checkParameterIsNotNull(onSuccess, "onSuccess");
        Intrinsics.checkParameterIsNotNull(onFailure, "onFailure");
        // The check runs asynchronously, and the success or failure listener below runs when the
        // task finishes.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).checkLocationSettings(settingsBuilder.build());

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {

            public final void onSuccess(LocationSettingsResponse result) {
                // Through requestSingleLocation this is a StartUpdatesAction, so location updates
                // begin only after the settings check passes.
                onSuccess.invoke();
            }

        });

        task.addOnFailureListener(new OnFailureListener() {

            public final void onFailure(Exception it) {
                Intrinsics.checkParameterIsNotNull(it, "it");

                // A failure the user can't resolve in a dialog opens the system location settings
                // screen and shows a toast; onFailure is not called on this path and no result
                // returns here.
                if (!(it instanceof ResolvableApiException)) {
                    LocationProvider.this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));

                    Toast.makeText(LocationProvider.this.activity, LocationProvider.this.activity.getString(com.fazzcard.android.R.string.warning_register_failed_turn_on_request_gps), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Shows the system dialog for changing the settings; the activity gets the answer
                // in onActivityResult with request code 3, which this class does not handle, so
                // updates start only if the caller reacts to that result.
                try {
                    ((ResolvableApiException) it).startResolutionForResult(LocationProvider.this.activity, 3);
                } catch (IntentSender.SendIntentException sendException) {
                    // Falls back to a fixed message when the exception carries no localized
                    // message, so onFailure always gets a non-null string.
                    String localizedMessage = sendException.getLocalizedMessage();
                    if (localizedMessage == null) {
                        localizedMessage = "Error on check location settings";
                    }

                    onFailure.invoke(localizedMessage);
                }

            }

        });
    }

    /**
     * Sets [locationCallback] for receiving updates
     */
    public final void setLocationCallback(final Function2<? super Double, ? super Double, Unit> callback) {
        // Replaces any earlier callback; the new object captures the given callback for coordinate
        // delivery.
        this.locationCallback = new LocationCallback() {
            public void onLocationResult(LocationResult result) {
                // A null result is ignored and updates stay registered.
                if (result == null) {
                    return;
                }

                List<Location> locList = result.getLocations();

                // Only the first non-null location of the batch is reported; for a batch [null, A,
                // B] the caller gets A's latitude and longitude once.
                for (Location l : locList) {
                    if (l != null) {
                        callback.invoke(l.getLatitude(), l.getLongitude());
                        break;
                    }
                }

                // Runs after every non-null batch, even one that held only nulls, which makes the
                // request one-shot: such a batch gives the caller nothing and still stops updates.
                LocationProvider.this.removeLocationUpdates();
            }
        };
    }


    /**
     * Determines current location
     * if the location settings are satisfied, this will call onSuccessGetLocation method
     * @param onSuccessGetLocation receives latitude and longitude
     * @param onFailure receives the error message
     */
    public final void requestSingleLocation(Function2<? super Double, ? super Double, Unit> onSuccessGetLocation, Function1<? super String, Unit> onFailure) {
        Intrinsics.checkParameterIsNotNull(onSuccessGetLocation, "onSuccessGetLocation");
        Intrinsics.checkParameterIsNotNull(onFailure, "onFailure");
        // Wraps the coordinate callback so that starting updates is deferred until the settings
        // check succeeds.
        final Function0 onSuccess = new StartUpdatesAction(onSuccessGetLocation);

        this.requestLocation(onSuccess, onFailure);
    }

    /**
     * Start location updates
     * @param onSuccessGetLocation callback for when get location
     */
    public final void startLocationUpdates(Function2<? super Double, ? super Double, Unit> onSuccessGetLocation) {
        // Must come first, because both the removal and the registration below read the
        // locationCallback field.
        this.setLocationCallback(onSuccessGetLocation);

        // Registration waits for the removal task to complete, whether it succeeded or failed.
        fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(new OnCompleteListener<Void>() {

            public final void onComplete(Task<Void> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");

                // Results are delivered on the calling thread's looper, or on the main thread's
                // when the calling thread has none.
                android.os.Looper looper = android.os.Looper.myLooper();

                if (looper == null) {
                    looper = android.os.Looper.getMainLooper();
                }

                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, looper);
            }

        });
    }

    /**
     * Zero-argument function that, when invoked, starts location updates with the stored
     * coordinate callback and returns Unit to fit Kotlin's function type.
     */
    final class StartUpdatesAction extends Lambda implements Function0 {

        StartUpdatesAction(Function2<? super Double, ? super Double, Unit> onSuccessGetLocation){
            super(0);
            this.onSuccessGetLocation = (Function2<Double, Double, Unit>) onSuccessGetLocation;
        }

        @Override
        public Object invoke() {
            runAction();
            return Unit.INSTANCE;
        }

        public final void runAction() {
            startLocationUpdates(onSuccessGetLocation);
        }

        private Function2<Double, Double, Unit> onSuccessGetLocation;
    }
}
