/*
 * Shows a feature's single link in a WebView, with a progress bar tinted in the theme's secondary
 * color. onCreate builds a WebViewRepository from the "feature_id" argument. bindContent and
 * onProgressHidden both lead to loadWebContent, and onProgressHidden does so only when a
 * successful loadAll returns a list different from the one held in feature. loadWebContent
 * installs a WebViewClient that completes and hides the progress bar and sends non-web schemes to
 * other apps, then loads the URL, prompting for login first when the link requires a user. The
 * webView and progressBar fields must have been set by setupViews before refresh or loadWebContent
 * run.
 */
package io.aida.plato.activities.webview;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.aida.plato.model.Link;
import io.aida.plato.model.LinkList;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.WebViewRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.app.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class WebViewFragment extends StarterFragment {

    /**
     * Starts as an empty list, so the first equals comparison in onProgressHidden compares against
     * a real list and not against null.
     */
    private LinkList feature = new LinkList();
    private WebViewRepository featureLoader;
    private WebView webView;
    private MaterialProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires fragment arguments that carry a "feature_id" string; getArguments() returning
        // null would throw here.
        String featureId = args.getString("feature_id");
        this.featureLoader = new WebViewRepository(getActivity(), featureId, this.level);
    }

    @Override
    public void onProgressHidden() {
        featureLoader.loadAll(new ResultCallback<LinkList>() {
            @Override
            public void onResult(boolean success, LinkList result) {
                if (success) {
                    if (isAttached()) {
                        // Reloading is skipped when the fetched list equals the current one, so a
                        // refresh does not reload an unchanged page.
                        if (!feature.equals(result)) {
                            feature = result;
                            loadWebContent();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setupViews() {
        webView = getView().findViewById(R.id.web_browser);
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = getView().findViewById(R.id.progress);
    }

    @Override
    public void refresh() {
        // A ColorStateList returns the color of the first state spec that matches. All four colors
        // are the secondary color, so the bar is tinted the same in every state.
        int states[][] = {{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}, {-android.R.attr.state_checked}, {android.R.attr.state_pressed}};
        int colors[] = {palette.secondaryColor(), palette.secondaryColor(), palette.secondaryColor(), palette.secondaryColor()};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        progressBar.setProgressTintList(colorStateList);
        // Sets a partial starting value; onPageFinished later raises it to 100.
        progressBar.setProgress(30);
    }

    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        loadWebContent();
    }

    private void loadWebContent() {
        featureLoader.loadAsync(new ActivityBoundCallback<LinkList>(this) {
            @Override
            public void onResult(boolean success, LinkList result) {
                // feature is replaced whatever the success flag is, and only a non-null single
                // link leads to a page load.
                feature = result;
                final Link link = feature.getSingle();
                if (link != null) {
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            progressBar.setProgress(100);
                            // Lets the full bar show for half a second before it is removed from
                            // the layout.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }, 500);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // http, https and file URLs are left to the WebView's default
                            // handling. Any other scheme is passed to another app through an
                            // ACTION_VIEW intent.
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https") || url.toLowerCase().startsWith("file")) {
                                return super.shouldOverrideUrlLoading(view, url);
                            } else {
                                try {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    // A failure to start the intent, for example when no app
                                    // handles the scheme, is only logged and the page stays as it
                                    // is.
                                    Log.d("JSLogs", "" + e.getMessage());
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }, 2000);
                                // Returning true stops the WebView from trying to load the non-web
                                // URL itself.
                                return true;
                            }
                        }
                    });

                    // User-specific URLs are loaded only through LoginGuard.runOrPromptLogin, with
                    // the load in the Action passed to it. Other links load at once.
                    if (link.isUserUrl()) {
                        LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                            @Override
                            public void execute() {
                                webView.loadUrl(link.getUrl());
                            }
                        });
                    } else {
                        webView.loadUrl(link.getUrl());
                    }
                }
                // Runs whether or not a link was found, so the fragment's progress state is
                // cleared in both cases.
                hideProgress();
            }
        });
    }


    @Override
    public void setupData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_view;
    }
}
