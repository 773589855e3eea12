package net.cytenix.alphacomm;

import android.app.Application;

import net.cytenix.alphacomm.basic.BaseActivity;
import net.cytenix.alphacomm.utils.AESCrypt;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Sets the app's locale, starts deriving the preference keys and makes the app-wide singletons.
 */
public class AlphacommApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BaseActivity.forceLocale(this);
        AESCrypt.createAsyncCryptographicKeys();
        Singletons.init(this);
    }
}
