/*
 * Loads the URL from its arguments in a web view with JavaScript on, and passes each navigation,
 * the first one included, through onUrlLoading. When a URL starts with the prefix given to
 * setOnRedirectListener, the web view does not load it. Instead the screen asks to be popped from
 * the tab's stack and the listener gets the URL. The Builder puts the URL, the title and the
 * no-history flag into the arguments.
 */
package net.cytenix.alphacomm.basic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.BundleContract;

/**
 * Shows a web page. A page that leads to a URL starting with the redirect prefix (see
 * setOnRedirectListener) is left, and the listener gets that URL.
 */
public class WebViewFragment extends BaseFragment {

    /**
     * Prefix and listener live only in fields, not in the arguments, so a fragment re-created from
     * its arguments alone has neither and lets every URL load.
     */
    private WebView mWebView;
    @Nullable
    private String mRedirectPrefix;
    @Nullable
    private OnRedirectListener mOnRedirectListener;

    @Override
    protected int getLayoutId() {
        return R.layout.f_web_view;
    }

    @Nullable
    @Override
    protected String getActionBarTitle() {
        return getArguments() != null ? getArguments().getString(BundleContract.TITLE) : null;
    }

    @Nullable
    protected String getUrl() {
        return getArguments() != null ? getArguments().getString(BundleContract.URL) : null;
    }

    /**
     * Returns this so it can be chained straight after Builder.build().
     */
    public WebViewFragment setOnRedirectListener(@NonNull String urlPrefix, @NonNull OnRedirectListener listener) {
        mRedirectPrefix = urlPrefix;
        mOnRedirectListener = listener;
        return this;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Routes every navigation inside the page through onUrlLoading; returning true there keeps
        // the web view from loading the URL.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return onUrlLoading(url);
            }
        });
        String url = getUrl();
        // When the first URL already matches the prefix, nothing is loaded and the redirect is
        // handled at once.
        if (url != null && !onUrlLoading(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Sees every URL before it loads, the first one too. True keeps the web view from loading it.
     */
    protected boolean onUrlLoading(@NonNull String url) {
        if (mRedirectPrefix == null || !url.startsWith(mRedirectPrefix)) {
            return false;
        }
        // Pops before the listener runs; without a presenter the pop is skipped, and the listener
        // still gets the URL.
        popBackStackIfPossible();
        if (mOnRedirectListener != null) {
            mOnRedirectListener.onRedirect(url);
        }
        return true;
    }

    public interface OnRedirectListener {
        void onRedirect(@NonNull String url);
    }

    public static class Builder {
        /**
         * Each build call sets this same Bundle on the fragment it builds.
         */
        private final Bundle mArguments = new Bundle();

        public Builder(@NonNull String url) {
            mArguments.putString(BundleContract.URL, url);
        }

        public Builder title(@Nullable String title) {
            mArguments.putString(BundleContract.TITLE, title);
            return this;
        }

        /**
         * BaseFragment.isNoHistory reads this flag.
         */
        public Builder noHistory() {
            mArguments.putBoolean(BundleContract.NO_HISTORY, true);
            return this;
        }

        public WebViewFragment build() {
            return build(new WebViewFragment());
        }

        /**
         * For subclasses that take the same arguments.
         */
        public <T extends WebViewFragment> T build(@NonNull T fragment) {
            fragment.setArguments(mArguments);
            return fragment;
        }
    }
}
