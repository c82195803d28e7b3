/*
 * The host's part of a WebView's javascript: address, as Android's WebView takes it: the script runs on the page shown,
 * so the page and its address (getUrl) stay (Robolectric's own shadow takes it for a page of its own). Named in
 * src/test/resources/robolectric.properties.
 */
package cn.valririo.www.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class JavascriptUrlShadow extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (!url.regionMatches(true, 0, "javascript:", 0, "javascript:".length())) super.loadUrl(url);
    }
}
