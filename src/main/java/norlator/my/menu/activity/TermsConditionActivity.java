/*
 * Shows the terms and conditions page full screen in a WebView, with JavaScript enabled. The page
 * address comes from the terms_condition_name string resource.
 */
package norlator.my.menu.activity;

import norlator.my.menu.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TermsConditionActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        webView = findViewById(R.id.webView1);
        // The custom client is installed before loading, so links followed from the page stay
        // inside this WebView instead of going to another app.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getResources().getString(R.string.terms_condition_name));
        webView.setHorizontalScrollBarEnabled(false);
    }

    /*
     * Web view client that keeps link navigation inside the web view
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true tells the WebView that the client handled the link, having already
            // loaded it in this view.
            return true;
        }
    }

}
