/*
 * Lets Dart open native web view screens through a method channel and reports the outcome of the
 * KYC screen back. setUpChannel routes each of four method names to an opener. Each opener checks
 * the activity and a required argument, packs the arguments into a Bundle and starts the matching
 * activity. It replies success as soon as the activity is launched, not when it closes. Only the
 * KYC opener starts its activity for a result; the result returns only if the host activity passes
 * its onActivityResult here, which then calls notifyKycResult to invoke "finish_kyc_webview" on
 * the Dart side.
 */
package app.channels;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import ixrozo.fazzcard.feature.webview.DataWebViewActivity;
import ixrozo.fazzcard.feature.webview.SurveyWebViewActivity;
import ixrozo.fazzcard.feature.webview.WebViewActivity;
import ixrozo.fazzcard.feature.webview.image_taker.ImageTakerWebViewActivity;

public final class WebViewChannel {
    public final FlutterView flutterView;

    // Request code 2 is used for the KYC image-taker web view
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            this.notifyKycResult(resultCode);
        }

    }

    /**
     * Any code other than RESULT_OK, including a cancel, is reported as "canceled".
     * Building a channel here only to invoke does not replace the handler set in setUpChannel.
     */
    public final void notifyKycResult(int resultCode) {
        (new MethodChannel(this.flutterView, "com.ixrozo.Fazzcard/webView")).invokeMethod("finish_kyc_webview", resultCode == Activity.RESULT_OK ? "finish" : "canceled");
    }

    /**
     * The handler captures this activity, so every later call uses the one passed here. It may be
     * null, and each opener answers that case with an error.
     */
    public final void setUpChannel(final Activity activity) {
        (new MethodChannel(this.flutterView, "com.ixrozo.Fazzcard/webView")).setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
                String method = call.method;
                // A null method name skips the switch and reaches the same error reply as an
                // unmatched name.
                if (method != null) {
                    switch (method) {
                        case "dataHTMLWebView":
                            WebViewChannel.this.openDataWebView(call, result, activity);
                            return;
                        case "surveyWebView":
                            WebViewChannel.this.openSurveyWebView(call, result, activity);
                            return;
                        case "kycWebView":
                            WebViewChannel.this.openImageTakerWebView(call, result, activity);
                            return;
                        case "webView":
                            WebViewChannel.this.openWebView(call, result, activity);
                            return;
                    }
                }

                result.error("FAILED", "Method " + call.method + " not implemented in CHANNEL " + "com.ixrozo.Fazzcard/webView", null);
            }
        });
    }

    /**
     * Takes HTML content in "data" rather than a URL, and adds "name" to the extras only when it
     * is present. Checks run in order, each ending in an error reply: a missing activity first,
     * then missing data.
     */
    public final void openDataWebView(MethodCall call, MethodChannel.Result result, Activity activity) {
        if (activity != null) {
            String data = (String) call.argument("data");
            if (data != null) {
                Intent intent = new Intent(activity, DataWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                String name = (String) call.argument("name");
                if (name != null) {
                    bundle.putString("name", name);
                }

                intent.putExtras(bundle);
                activity.startActivity(intent);
                // success(null) only confirms that the screen was started; nothing is reported
                // when it closes.
                result.success(null);
            } else {
                result.error("FAILED", "URL_KEY must be exist", null);
            }
        } else {
            result.error("FAILED", "Context must be exist", null);
        }

    }

    /**
     * Same flow as openWebView but launches the survey screen: "url" is required and "name" is
     * optional.
     */
    public final void openSurveyWebView(MethodCall call, MethodChannel.Result result, Activity activity) {
        if (activity != null) {
            String url = (String) call.argument("url");
            if (url != null) {
                Intent intent = new Intent(activity, SurveyWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                String name = (String) call.argument("name");
                if (name != null) {
                    bundle.putString("name", name);
                }

                intent.putExtras(bundle);
                activity.startActivity(intent);
                result.success(null);
            } else {
                result.error("FAILED", "URL_KEY must be exist", null);
            }
        } else {
            result.error("FAILED", "Context must be exist", null);
        }

    }

    /**
     * Unlike the other openers, it forwards no "name". It starts its activity with request code 2,
     * the same value onActivityResult checks, so changing one requires changing the other.
     */
    public final void openImageTakerWebView(MethodCall call, MethodChannel.Result result, Activity activity) {
        if (activity != null) {
            String url = (String) call.argument("url");
            if (url != null) {
                Intent intent = new Intent(activity, ImageTakerWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 2);
                result.success(null);
            } else {
                result.error("FAILED", "URL_KEY must be exist", null);
            }
        } else {
            result.error("FAILED", "Context must be exist", null);
        }

    }

    /**
     * General web view: "url" is required, and "name" is added only when present.
     */
    public final void openWebView(MethodCall call, MethodChannel.Result result, Activity activity) {
        if (activity != null) {
            String url = (String) call.argument("url");
            if (url != null) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                String name = (String) call.argument("name");
                if (name != null) {
                    bundle.putString("name", name);
                }

                intent.putExtras(bundle);
                activity.startActivity(intent);
                result.success(null);
            } else {
                result.error("FAILED", "URL_KEY must be exist", null);
            }
        } else {
            result.error("FAILED", "Context must be exist", null);
        }

    }

    /**
     * This FlutterView is the messenger for both the handler channel in setUpChannel and the
     * separate channel built in notifyKycResult.
     */
    public WebViewChannel(FlutterView flutterView) {
        this.flutterView = flutterView;
    }

    public static final class Companion {

        public Companion() {
        }
    }
}
