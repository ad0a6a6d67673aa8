package webview;

import android.content.Context;
import android.webkit.WebView;

// Stand-in for the YouTube library's web view that hosts the player page.
public class PlayerWebView extends WebView {
    public static int STATE;

    public PlayerWebView(Context context) {
        super(context);
    }
}
