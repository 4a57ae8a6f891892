/*
 * Shows a provider's account page in an embedded WebView, with buttons to reload it, open it in an
 * external browser and see server details. The page url and the Server come from the fragment
 * arguments. The url is read once and used for loading, for deciding which links stay in the
 * WebView, for the browser intent and for the info dialog. PageClient keeps same-host navigation
 * inside the view and hands other links to other apps, while ChromeClient drives the progress bar.
 */
package net.garrania.vpnfinder.presentation.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import java.util.Locale;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.domain.server.Server;

public class CreateWebFragment extends Fragment {

    /**
     * Set once from the arguments in onCreateView; isInternalUrl compares every followed link
     * against this url's host.
     */
    private String url;
    private Server server;

    @BindView(R.id.createWebView)
    WebView createWebView;
    @BindView(R.id.createWebRefreshNav)
    ImageButton createWebRefreshNav;
    @BindView(R.id.createOpenBrowserNav)
    ImageButton createOpenBrowserNav;
    @BindView(R.id.createWebInfoNav)
    ImageButton createWebInfoNav;
    @BindView(R.id.createWebProgressBar)
    ProgressBar createWebProgressBar;

    private View rootView;

    /**
     * Created on the first info click and then reused, so it keeps the server and url it was built
     * with.
     */
    private ServerInfoDialog infoDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so when the fragment's view is requested again the same
        // tree is returned. Binding, argument reading and page loading therefore happen only the
        // first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_create_web, container, false);

            // bind view to fields
            ButterKnife.bind(this, rootView);

            // get the server object from the bundle
            server = (Server) getArguments().getSerializable("server_object");

            // get the server url from the bundle
            url = getArguments().getString("serverUrl");
            // The serverUrl argument must be present, since replace is called on it; the literal
            // suffix is removed before any other use of the url.
            url = url.replace(" itspremium", "");

            // setup the webview
            setupWebView();
        }


        return rootView;
    }

    // to reload the web page
    @OnClick
    public void createWebRefreshNav() {
        createWebView.reload();
    }

    // reconfigure the web view and load the url again
    @OnLongClick
    public boolean createWebRefreshNavLongClick() {
        // Unlike a short click, this reapplies every setting and client and loads the starting url
        // again rather than the page currently shown.
        setupWebView();
        return true;
    }

    @OnClick
    public void createOpenBrowserNav() {
        // getActivity is null once the fragment is detached; the catch covers a url that no
        // installed app can open.
        if(getActivity() != null) {
            try {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick
    public void createWebInfoNav() {
        if(infoDialog == null) {
            infoDialog = new ServerInfoDialog(getContext(), server, url);
        }

        infoDialog.show();
    }

    private boolean isInternalUrl(String url){
        boolean result = false;
        // Links without a host, such as a mailto: link, count as external.
        String host = Uri.parse(url).getHost();
        if(host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        String[] internalUrls = {Uri.parse(this.url).getHost()};
        for(String internalUrl : internalUrls){
            if(internalUrl == null || internalUrl.isEmpty()) {
                continue;
            }
            String internalHost = internalUrl.toLowerCase(Locale.ROOT);
            if(host.equals(internalHost) || host.endsWith("." + internalHost)) {
                result = true;
            }
        }
        return result;
    }

    private void setupWebView() {
        // transparent background
        createWebView.setBackgroundColor(Color.TRANSPARENT);
        // set web view settings
        createWebView.getSettings().setJavaScriptEnabled(true);
        createWebView.getSettings().setAppCacheEnabled(true);
        createWebView.getSettings().setDomStorageEnabled(true);
        createWebView.getSettings().setSupportZoom(true);
        createWebView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, http resources inside an https page are blocked, and third-party
            // cookies are accepted for this view.
            createWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(createWebView, true);
        }
        // setup the client
        PageClient client = new PageClient();
        createWebView.setWebViewClient(client);
        ChromeClient chromeClient = new ChromeClient();
        createWebView.setWebChromeClient(chromeClient);
        // load the URL
        createWebView.loadUrl(url);
    }


    // open in the same web view when the url belong to the same host
    public class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Internal links are loaded here explicitly. Every branch returns true, so the WebView
            // never navigates on its own.
            if(isInternalUrl(url)){
                view.loadUrl(url);
                return true;
            }

            if(view.getContext() != null) {
                try {
                    // Other hosts go to whatever app handles ACTION_VIEW; if none does, the
                    // exception is printed and the click does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at each page start; onProgressChanged in ChromeClient hides it again when
            // progress reaches 100.
            createWebProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    // tracks the loading progress and logs javascript dialogs
    public class ChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(newProgress==100){
                createWebProgressBar.setVisibility(View.GONE);
            }
            createWebProgressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Each JavaScript dialog is logged and then handled by the default WebChromeClient
            // behaviour.
            Log.i("Js Alert", "Message " + message + "\nUrl " + url + "\nJsResult " + result.toString());
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.i("Js Confirm", "Message " + message + "\nUrl " + url + "\nJsResult " + result.toString());
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Log.i("Js Prompt", "Message " + message + "\nUrl " + url + "\nJsResult " + result.toString());
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }
}
