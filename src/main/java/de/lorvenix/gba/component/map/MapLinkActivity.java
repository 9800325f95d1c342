package de.lorvenix.gba.component.map;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Opens a POI's "link" extra in a WebView.
 */
public class MapLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
