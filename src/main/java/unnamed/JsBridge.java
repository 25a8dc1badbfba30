/*
 * Passes a string result from page script in a WebView back to Java through a callback.
 */
package unnamed;

import android.webkit.JavascriptInterface;

public final class JsBridge {
    public final JsCallback callback;

    public JsBridge(JsCallback jsCallback) {
        this.callback = jsCallback;
    }

    @JavascriptInterface
    public void returnResultToJava(String result) {
        this.callback.jsCallFinished(result);
    }
}
