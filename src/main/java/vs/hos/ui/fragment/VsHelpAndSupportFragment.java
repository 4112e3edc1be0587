/*
 * Shows the help site in a WebView and keeps a copy of each fully loaded page's HTML, which a
 * JavaScript bridge returns from onPageFinished. When a copy exists, view creation and
 * swipe-to-refresh load it with the help URL as the base; otherwise they fetch the URL. Refresh
 * requests from the activity reload the WebView's current page instead.
 */
package vs.hos.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.R;

import utils.Utils;

import vs.hos.interfaces.UIRefreshPage;
import vs.hos.ui.activity.VsMainActivity;

public class VsHelpAndSupportFragment extends Fragment implements UIRefreshPage {

    private View root;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private WebView webView;
    private String stringHtml;

    /**
     * Plain http URL whose host comes from Utils.serverHost.
     */
    private String HELP_URL = "http://" + Utils.serverHost("mobilehelp.example");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_vs_help_and_support, container, false);
        VsMainActivity.uiRefreshPage = this;

        mySwipeRefreshLayout = root.findViewById(R.id.mySwipeRefreshLayout);
        webView = root.findViewById(R.id.webView);

        webView.setWebViewClient(new VsHelpAndSupportFragment.MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The bridge is exposed to page scripts as window.HTMLOUT, which the script injected in
        // onPageFinished calls.
        webView.addJavascriptInterface(new MyJavascriptInterface(), "HTMLOUT");
        // Cached resources are used when present, even if stale, and the network is used only on a
        // cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Using HELP_URL as the base lets relative links and resources in the stored HTML resolve
        // against the help host.
        if (stringHtml != null && !stringHtml.isEmpty())
            webView.loadDataWithBaseURL(HELP_URL, stringHtml, "text/html","utf-8", null);
        else
            webView.loadUrl(HELP_URL);

        mySwipeRefreshLayout.setOnRefreshListener(() -> {

            if (stringHtml != null && !stringHtml.isEmpty())
                webView.loadDataWithBaseURL(HELP_URL, stringHtml, "text/html","utf-8", null);
            else
                webView.loadUrl(HELP_URL);
        });

        return root;
    }

    private class MyJavascriptInterface {

        /**
         * Methods on a JavascriptInterface run on a WebView background thread, not the UI thread,
         * so stringHtml is written from that thread.
         */
        @JavascriptInterface
        public void getHTML(String html) {

            stringHtml = html;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        private boolean isRedirected;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // The flag is reset at each page start so a normal load is captured when it finishes.
            isRedirected = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link is loaded in this same WebView. The flag makes onPageFinished skip the
            // capture until the next page start clears it.
            view.loadUrl(url);
            isRedirected = true;
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {

            // Stops the swipe spinner whether the load came from a swipe or not.
            mySwipeRefreshLayout.setRefreshing(false);

            // Hand the loaded page html to the javascript interface
            if (!isRedirected)
                view.loadUrl("javascript:(function() { window.HTMLOUT.getHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');})();");

            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onDestroy() {
        // The static reference is cleared only if it still points here, so a newer fragment's
        // registration is not wiped.
        if (VsMainActivity.uiRefreshPage == this)
            VsMainActivity.uiRefreshPage = null;
        super.onDestroy();
    }

    @Override
    public void refreshPage() {
        // Reloads the WebView's current page, not the stored HTML.
        webView.reload();
    }
}
