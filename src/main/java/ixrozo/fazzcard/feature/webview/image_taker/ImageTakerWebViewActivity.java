/*
 * Hosts a full-screen WebView that loads the page named by the launching intent's "url" extra and
 * lets that page pick images through a chooser activity. When the page asks for a file, the chrome
 * client's callback opens the chooser only if camera permission is already granted; otherwise it
 * requests permission again and declines. Chooser results return under request code 0, and
 * permission results under request code 1. The activity finishes with RESULT_OK when
 * UrlWatchClient invokes ResultFinisher, or with RESULT_CANCELED when back is pressed and the
 * WebView has no history.
 */
package ixrozo.fazzcard.feature.webview.image_taker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.webview.FileChooserChromeClient;
import app.webview.FileChooserHandler;
import app.webview.UrlWatchClient;
import app.permission.CameraPermission;

import com.fazzcard.android.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public final class ImageTakerWebViewActivity extends Activity {

    private final CameraPermission permissions = new CameraPermission();
    private final FileChooserHandler imageChooser = new FileChooserHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.headless_webview_activity);

        final WebView webView = findViewById(R.id.web_view);

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle and a missing "url" key both fall back to about:blank.
        String url = extras == null
                ? "about:blank"
                : extras.getString("url", "about:blank");

        webView.loadUrl(url);

        final WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);
        // Content and file access are enabled for the WebView itself, but pages loaded from file
        // URLs still cannot read other files or origins.
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setGeolocationEnabled(true);

        webView.setWebViewClient(new UrlWatchClient("https://www.paymentapp.example", new ResultFinisher()));

        webView.setWebChromeClient(new FileChooserChromeClient(
          new Function3<WebView, ValueCallback<Uri[]>, WebChromeClient.FileChooserParams, Boolean>() {
            @Override
            public Boolean invoke(WebView webView, ValueCallback<Uri[]> fileCallback,
                WebChromeClient.FileChooserParams fileChooserParams)  {
                if (permissions.isGranted()) {
                  // Request code 0 routes the chooser's result back to imageChooser in
                  // onActivityResult, where the fileCallback handed over here is kept.
                  startActivityForResult(imageChooser.openFileChooser(ImageTakerWebViewActivity.this, fileCallback), 0);
                } else {
                  permissions.requestCamera(ImageTakerWebViewActivity.this, 1);
                  // Returning false reports that no chooser was opened for this request.
                  return false;
                }

                return true;
            }
        }));

        // Permission is requested once at startup, so a later file request can open the chooser
        // directly if the user grants it.
        permissions.requestCamera(this, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String perms[], int results[]) {
      switch (requestCode) {
        case 1:
          // Only request code 1 goes to CameraPermission; any other code goes to the default
          // handling.
          permissions.handleResult(this, results);
          break;
        default:
          super.onRequestPermissionsResult(requestCode, perms, results);
      }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageResult) {
        switch (requestCode) {
          case 0:
            // Every code-0 result, including a cancelled chooser, goes to imageChooser with the
            // raw result code.
            imageChooser.onActivityResult(ImageTakerWebViewActivity.this, resultCode, imageResult);
            break;
          default:
            super.onActivityResult(requestCode, resultCode, imageResult);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
      // Only key-down events are acted on. Back steps through the WebView's history before it
      // leaves the activity.
      if (event.getAction() != KeyEvent.ACTION_DOWN) {
          return super.onKeyDown(keyCode, event);
      } else if (keyCode == KeyEvent.KEYCODE_BACK) {
          final WebView webView = findViewById(R.id.web_view);

          if (webView.canGoBack()) {
            webView.goBack();
          } else {
            // Leaving with no history reports RESULT_CANCELED with an empty intent, unlike the
            // RESULT_OK from ResultFinisher.
            setResult(RESULT_CANCELED, new Intent());
            finish();
          }
          return true;
      } else {
          return super.onKeyDown(keyCode, event);
      }
    }

    /**
     * This is the callback handed to UrlWatchClient. Each call ends the activity with RESULT_OK
     * and an empty intent, and returns Unit.INSTANCE to satisfy Function0.
     */
    private class ResultFinisher implements Function0<Unit> {

      @Override
      public Unit invoke() {
        finishWithResult();
        return Unit.INSTANCE;
      }

      private void finishWithResult() {
        Intent result = new Intent();
        setResult(Activity.RESULT_OK, result);
        finish();
      }
    }

}
