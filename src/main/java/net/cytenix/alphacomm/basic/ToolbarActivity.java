package net.cytenix.alphacomm.basic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.utils.CLogger;

/**
 * An activity with the toolbar of the layout's R.id.toolbar as its action bar and a loading
 * indicator (R.id.loading_indicator) that is shown while any request runs. Analytics events and
 * screens go to the log (analytics is a service that is not part of the app).
 */
public abstract class ToolbarActivity extends BaseActivity {

    private Toolbar mToolbar;
    private View mLoadingIndicator;
    private int mLoadingCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        mLoadingIndicator = findViewById(R.id.loading_indicator);
    }

    @Nullable
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Puts a screen's title (null: the app name), the logo and the back arrow on the toolbar.
     */
    public void showScreen(@Nullable String title, boolean withAppLogo, boolean withBack,
                           @Nullable String analyticsScreenName) {
        if (mToolbar != null) {
            mToolbar.setTitle(title != null ? title : getString(R.string.app_name));
            if (withAppLogo) {
                mToolbar.setLogo(R.drawable.logo);
            } else {
                mToolbar.setLogo(null);
            }
            if (withBack) {
                mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            } else {
                mToolbar.setNavigationIcon(null);
            }
        }
        if (analyticsScreenName != null) {
            trackEvent("screen", analyticsScreenName);
        }
    }

    public void startLoading() {
        mLoadingCount++;
        updateLoadingIndicator();
    }

    public void stopLoading() {
        mLoadingCount = Math.max(0, mLoadingCount - 1);
        updateLoadingIndicator();
    }

    private void updateLoadingIndicator() {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(mLoadingCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void trackEvent(String event) {
        trackEvent(event, null);
    }

    public void trackEvent(String event, @Nullable String value) {
        CLogger.i(tag, "event " + event + (value != null ? ": " + value : ""));
    }
}
