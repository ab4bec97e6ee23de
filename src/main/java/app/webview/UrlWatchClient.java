package app.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Client to watch an url and trigger an action on it
 * @property onUrlAction function to execute when url is intercepted
 * @property urlToListen url to watch for triggering action
 */
public final class UrlWatchClient extends WebViewClient {
    public UrlWatchClient(String urlToBeListened, Function0<Unit> onUrlAction) {
        Intrinsics.checkParameterIsNotNull(urlToBeListened, "urlToBeListened");
        Intrinsics.checkParameterIsNotNull(onUrlAction, "onUrlAction");
        this.urlToListen = urlToBeListened;
        this.onUrlAction = onUrlAction;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // String.valueOf turns a null request or URL into the text "null", so the check always
        // gets a non-null string.
        if (StringsKt.contains(String.valueOf(request != null ? request.getUrl() : null), this.urlToListen, false)) {
            this.onUrlAction.invoke();
        }

        // A match only fires the action. The WebViewClient default still decides the return value,
        // so loading is not blocked here.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (StringsKt.contains(String.valueOf(url), this.urlToListen, false)) {
            this.onUrlAction.invoke();
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    public final String urlToListen;
    public final Function0<Unit> onUrlAction;
}
