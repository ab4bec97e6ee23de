/*
 * Stand-in for the Flutter engine's io.flutter.app.FlutterActivity: it makes one FlutterView (the
 * stand-in that plays the Dart side, see FlutterView) and shows it as the activity's content.
 */
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity {
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = new FlutterView(this);
        setContentView(flutterView);
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }
}
