package app.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import j.p.c.d_2;
import j.p.d.g_2;

/**
 * Chrome client to handle file chooser interaction
 */
public final class FileChooserChromeClient extends WebChromeClient {

    public FileChooserChromeClient(d_2<? super WebView, ? super ValueCallback<Uri[]>, ? super WebChromeClient.FileChooserParams, Boolean> onShowFileChooserListener) {
        g_2.b(onShowFileChooserListener, "onShowFileChooserListener");
        // This unchecked cast narrows the wildcard types so the listener can be called with the
        // exact callback parameter types.
        this.fileChooserListener = (d_2<WebView, ValueCallback<Uri[]>, WebChromeClient.FileChooserParams, Boolean>) (d_2) onShowFileChooserListener;
    }

    @Override
    public boolean onShowFileChooser(WebView stateOfCurrentTransaction, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
        g_2.b(filePath, "filePath");
        // The listener's Boolean is unboxed on return, so a null result throws. Returning true
        // leaves the listener responsible for calling filePath.
        return this.fileChooserListener.a(stateOfCurrentTransaction, filePath, fileChooserParams);
    }

    public final d_2<WebView, ValueCallback<Uri[]>, WebChromeClient.FileChooserParams, Boolean> fileChooserListener;
}
