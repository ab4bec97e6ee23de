/*
 * Stand-in for the Flutter engine's io.flutter.app.FlutterApplication: the engine can't be had
 * from any registry, so this is a plain Application that the app's own Application extends.
 */
package io.flutter.app;

import android.app.Application;

/**
 * Nothing happens on create here, where Flutter's class starts the engine's initialization.
 */
public class FlutterApplication extends Application {
}
