package app.location;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.List;

import d.e.a.c.e.m.j_2;
import d.e.a.c.i.d_2;
import d.e.a.c.i.f_2;
import d.e.a.c.i.g_2;
import d.e.a.c.m.e_2;
import d.e.a.c.m.h_2;

import j.m_2;
import j.p.c.a_2;
import j.p.c.b_2;
import j.p.c.c_2;

/**
 * @param activity for which location is requested
 * Determines location of user
 */
public final class LocationProvider {
    public d.e.a.c.i.b_2 fusedLocationClient;
    public d.e.a.c.i.d_2 locationCallback;
    public LocationRequest locationRequest;
    public g_2.a_2 settingsBuilder;
    public final Activity activity;

    /**
     * The client, request and settings builder are built once, and every later request reuses
     * them.
     */
    public LocationProvider(Activity activity) {
        j.p.d.g_2.b(activity, "activity");
        this.activity = activity;
        d.e.a.c.i.b_2 fusedClient = d.e.a.c.i.f_2.a(activity);

        j.p.d.g_2.a(fusedClient, "LocationServices.getFuse\u2026nProviderClient(activity)");
        this.fusedLocationClient = fusedClient;
        LocationRequest request = LocationRequest.g();
        request.f(100);
        // 30 * 1000 is 30000 and 5 * 1000 is 5000.
        request.b(30 * 1000);
        request.a(5 * 1000);
        j.p.d.g_2.a(request, "LocationRequest.create()\u2026rval = 5 * 1000\n        }");
        this.locationRequest = request;
        g_2.a_2 builder = new g_2.a_2();
        builder.a(this.locationRequest);
        builder.a(true);
        j.p.d.g_2.a(builder, "LocationSettingsRequest.\u2026redient\n                }");
        this.settingsBuilder = builder;
    }

    /**
     * Stops location update
     */
    public final void removeLocationUpdates() {
        // locationCallback is only assigned by setLocationCallback, so call that first.
        fusedLocationClient.a(locationCallback);
    }

    /**
     * Checks the location settings for [LocationRequest]
     *
     * @param onSuccess is invoked when the location settings are satisfied
     * @param onFailure is invoked when the settings resolution can't be started
     */
    public final void requestLocation(final a_2<m_2> onSuccess, final b_2<? super String, m_2> onFailure) {
        j.p.d.g_2.b(onSuccess, "onSuccess");
        j.p.d.g_2.b(onFailure, "onFailure");
        h_2 task = f_2.b(activity).a(settingsBuilder.a());

        task.a(new e_2<d.e.a.c.i.h_2>() {

            public final void onSuccess(d.e.a.c.i.h_2 result) {
                onSuccess.b();
            }

        });

        task.a(new d.e.a.c.m.d_2() {

            public final void onFailure(Exception it) {
                j.p.d.g_2.b(it, "it");

                if (!(it instanceof j_2)) {
                    Activity activity = LocationProvider.this.activity;
                    activity.startActivity((new Intent("android.settings.LOCATION_SOURCE_SETTINGS")));

                    Toast.makeText(LocationProvider.this.activity, LocationProvider.this.activity.getString(com.fazzcard.android.R.string.warning_register_failed_turn_on_request_gps), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The 3 passed here is the code the resolution is started with.
                try {
                    ((j_2) it).a(LocationProvider.this.activity, 3);
                } catch (IntentSender.SendIntentException sendException) {
                    b_2<? super String, m_2> failureCallback = onFailure;
                    String localizedMessage = sendException.getLocalizedMessage();
                    // The fallback text is used when the exception carries no localized message.
                    if (localizedMessage == null) {
                        localizedMessage = "Error on check location settings";
                    }

                    failureCallback.a(localizedMessage);
                }

            }

        });
    }

    /**
     * Sets [locationCallback] for receiving updates
     */
    public final void setLocationCallback(final c_2<? super Double, ? super Double, m_2> callback) {
        // The callback is one-shot: it reports at most one location and then stops updates.
        this.locationCallback = new d_2() {
            public void onLocationResult(LocationResult result) {
                // A null result returns without removing updates, so they keep coming.
                if (result == null) {
                    return;
                }

                List<Location> locList = result.f();

                // Only the first non-null location is delivered. If none are non-null, nothing is
                // reported but updates still stop.
                for (Location l : locList) {
                    if (l != null) {
                        callback.a(l.getLatitude(), l.getLongitude());
                        break;
                    }
                }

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
    public final void requestSingleLocation(c_2<? super Double, ? super Double, m_2> onSuccessGetLocation, b_2<? super String, m_2> onFailure) {
        // The settings check runs first. Updates start only from its success path, through
        // StartUpdatesAction.
        j.p.d.g_2.b(onSuccessGetLocation, "onSuccessGetLocation");
        j.p.d.g_2.b(onFailure, "onFailure");
        final a_2 onSuccess = new StartUpdatesAction(onSuccessGetLocation);

        this.requestLocation(onSuccess, onFailure);
    }

    /**
     * Start location updates
     * @param onSuccessGetLocation callback for when get location
     */
    public final void startLocationUpdates(c_2<? super Double, ? super Double, m_2> onSuccessGetLocation) {
        this.setLocationCallback(onSuccessGetLocation);

        // This is the same call removeLocationUpdates makes, using the freshly set callback.
        // Updates are requested only after it completes.
        fusedLocationClient.a(locationCallback).a(new d.e.a.c.m.c_2<Void>() {

            public final void onComplete(h_2<Void> it) {
                j.p.d.g_2.b(it, "it");

                // Threads without a looper return null here, so updates fall back to the main
                // looper.
                android.os.Looper looper = android.os.Looper.myLooper();

                if (looper == null) {
                    looper = android.os.Looper.getMainLooper();
                }

                fusedLocationClient.a(locationRequest, locationCallback, looper);
            }

        });
    }

    /**
     * Adapts startLocationUpdates to a no-argument action so it can serve as the settings-check
     * success callback.
     */
    final class StartUpdatesAction extends j.p.d.h_2 implements a_2 {

        StartUpdatesAction(c_2<? super Double, ? super Double, m_2> onSuccessGetLocation){
            super(0);
            this.onSuccessGetLocation = (c_2<Double, Double, m_2>) onSuccessGetLocation;
        }

        @Override
        public Object b() {
            runAction();
            return m_2.a;
        }

        public final void runAction() {
            startLocationUpdates(onSuccessGetLocation);
        }

        private c_2<Double, Double, m_2> onSuccessGetLocation;
    }
}
