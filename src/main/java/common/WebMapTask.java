package common;

import android.webkit.WebView;

/**
 * Calls one function of the web-map page (assets map.html / mapwithtrajectory.html); posted to the
 * UI thread by MapActivity and SplitMapFrament. The page reads its data from the Android bridge.
 */
public abstract class WebMapTask implements Runnable {
    private final WebView webView;
    private final String function;

    protected WebMapTask(WebView webView, String function) {
        this.webView = webView;
        this.function = function;
    }

    @Override
    public void run() {
        if (webView != null) {
            webView.loadUrl("javascript:" + function + "()");
        }
    }
}
