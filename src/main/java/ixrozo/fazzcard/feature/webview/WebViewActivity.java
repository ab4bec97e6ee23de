/*
 * Opens the page named by the url extra in a WebView set up for JavaScript and DOM storage, under
 * a title from the name extra, falling back to about:blank and an empty title. It differs from
 * SurveyWebViewActivity only in using a default WebViewClient, so navigation stays inside this
 * WebView. findCachedView serves views to onCreate and onKeyDown, and the back key walks WebView
 * history before finishing.
 */
package ixrozo.fazzcard.feature.webview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.notification.NotificationHelper;

import com.fazzcard.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class WebViewActivity extends Activity {

    /**
     * Creates the map on first use and stores each found view by ID; a null lookup is not
     * remembered, so it is retried on the next call.
     */
    public View findCachedView(int ID) {
        View view;
        if (this.viewCache == null) {
            this.viewCache = (new HashMap());
        }
        if (this.viewCache.get(ID) == null) {
            view = this.findViewById(ID);
            this.viewCache.put(ID, view);
        } else {
            view = (View)this.viewCache.get(ID);
        }
        return view;
    }

    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
        this.setContentView(R.layout.webview_activity);
        ((ImageView)findCachedView(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                WebViewActivity.this.finish();
            }
        });
        TextView titleView = (TextView)findCachedView(R.id.tv_title);
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        String name;
        if(extras == null || (name = extras.getString("name")) == null) {
            // An empty title is shown when the extra is missing, never null.
            name = "";
        }
        titleView.setText(name);

        TextView titleFontView = (TextView)findCachedView(R.id.tv_title);
        // The bold typeface comes from NotificationHelper and is loaded for this activity's
        // context.
        titleFontView.setTypeface(NotificationHelper.INSTANCE.loadBoldFont(this));
        WebView webView = (WebView)findCachedView(R.id.web_view);
        Intent urlIntent = this.getIntent();
        Bundle urlExtras = urlIntent.getExtras();
        String url;
        if(urlExtras == null || (url = urlExtras.getString("url")) == null) {
            url = "about:blank";
        }
        webView.loadUrl(url);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        // Lets page scripts call window.open without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Setting any WebViewClient makes link clicks load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (((WebView)findCachedView(R.id.web_view)).canGoBack()) {
                ((WebView)findCachedView(R.id.web_view)).goBack();
            } else {
                super.finish();
            }

            // Consuming the key stops the default back handling from also running.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    static {
        // Creates a Companion and discards it.
        new Companion(null);
    }

}
