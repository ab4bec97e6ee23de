/*
 * Shows HTML passed in the intent inside a WebView under a title bar. onCreate hides the action
 * bar and reads the name extra for the title and the data extra for the page, defaulting both to
 * empty strings. findCachedView keeps view lookups in a map shared by onCreate, the back button
 * and onKeyDown. The back key walks WebView history before closing the screen.
 */
package ixrozo.fazzcard.feature.webview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.notification.NotificationHelper;

import com.fazzcard.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public final class DataWebViewActivity extends Activity {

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
        this.setContentView(R.layout.data_webview_activity);
        ((ImageView)this.findCachedView(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                DataWebViewActivity.this.finish();
            }
        });
        TextView titleView = (TextView)this.findCachedView(R.id.title_name);
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        String name;
        if(extras == null || (name = extras.getString("name")) == null){
            name = "";
        }
        titleView.setText(name);

        // Same view as titleView, served from the cache.
        TextView titleFontView = (TextView)this.findCachedView(R.id.title_name);
        titleFontView.setTypeface(NotificationHelper.INSTANCE.loadBoldFont(this));
        // The charset tells the WebView to read the decoded bytes as UTF-8, matching how data is
        // encoded below.
        String mimeType = "text/html; charset=UTF-8";
        // No WebSettings are changed here, so the content runs with WebView defaults.
        WebView webView = (WebView)this.findCachedView(R.id.web_view);
        Intent dataIntent = this.getIntent();
        Bundle bundle = dataIntent.getExtras();
        String data;
        if(bundle == null || (data = bundle.getString("data")) == null) {
            data = "";
        }
        // Sent as base64, so '#' and '%' in the HTML are not read as URL syntax.
        webView.loadData(Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), mimeType, "base64");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (((WebView)findCachedView(R.id.web_view)).canGoBack()) {
                ((WebView)findCachedView(R.id.web_view)).goBack();
            } else {
                super.finish();
            }

            // Returning true consumes the key, so the default back handling does not run as well.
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
        // Creates a Companion and discards it; nothing keeps a reference.
        new Companion(null);
    }

}
