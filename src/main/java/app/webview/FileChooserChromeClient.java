/*
 * Routes WebView file-chooser requests to a function supplied by the caller. onShowFileChooser
 * passes the WebView, the callback that receives the chosen file URIs and the chooser parameters
 * to that function, then returns its Boolean. Under WebChromeClient's contract, returning true
 * means the handler has taken over and must later call the ValueCallback, with null to cancel.
 */
package app.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/**
 * Chrome client to handle file chooser interaction
 */
public final class FileChooserChromeClient extends WebChromeClient {

    public FileChooserChromeClient(Function3<? super WebView, ? super ValueCallback<Uri[]>, ? super WebChromeClient.FileChooserParams, Boolean> onShowFileChooserListener) {
        Intrinsics.checkParameterIsNotNull(onShowFileChooserListener, "onShowFileChooserListener");
        this.fileChooserListener = (Function3<WebView, ValueCallback<Uri[]>, WebChromeClient.FileChooserParams, Boolean>) (Function3) onShowFileChooserListener;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
        // A null filePath throws here before the listener runs.
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        return this.fileChooserListener.invoke(webView, filePath, fileChooserParams);
    }

    public final Function3<WebView, ValueCallback<Uri[]>, WebChromeClient.FileChooserParams, Boolean> fileChooserListener;
}
