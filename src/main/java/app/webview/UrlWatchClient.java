package app.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import j.m_2;
import j.p.c.a_2;
import j.p.d.g_2;
import j.t.r;

/**
 * Client to watch an url and trigger an action on it
 * @property onUrlAction function to execute when url is intercepted
 * @property urlToListen url to watch for triggering action
 */
public final class UrlWatchClient extends WebViewClient {
    public UrlWatchClient(String urlToBeListened, a_2<m_2> onUrlAction) {
        g_2.b(urlToBeListened, "urlToBeListened");
        g_2.b(onUrlAction, "onUrlAction");
        this.urlToListen = urlToBeListened;
        this.onUrlAction = onUrlAction;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // String.valueOf turns a null request or URL into the text "null", so the check always
        // gets a non-null string.
        if (r.a(String.valueOf(request != null ? request.getUrl() : null), this.urlToListen, false, 2, null)) {
            this.onUrlAction.b();
        }

        // A match only fires the action. The WebViewClient default still decides the return value,
        // so loading is not blocked here.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (r.a(String.valueOf(url), this.urlToListen, false, 2, null)) {
            this.onUrlAction.b();
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    public final String urlToListen;
    public final a_2<m_2> onUrlAction;
}
