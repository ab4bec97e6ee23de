/*
 * Application entry point that keeps the current AppState, starting at DESTROYED, for others to
 * read and change. It installs MultiDex as soon as a base context exists, then initializes
 * LocalStore with itself during onCreate.
 */
package ixrozo.fazzcard;

import android.content.Context;

import androidx.multidex.MultiDex;

import app.navigation.AppState;
import app.notification.LocalStore;

import io.flutter.app.FlutterApplication;

public final class Application extends FlutterApplication {
    public final AppState getState() {
        return this.state;
    }

    public final void setState(AppState state) {
        this.state = state;
    }

    public AppState state;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocalStore.Companion.init(this);
    }

    public Application() {
        this.state = AppState.DESTROYED;
    }
}
