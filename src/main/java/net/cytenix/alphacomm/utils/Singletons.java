package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.api.RestApi;
import net.cytenix.alphacomm.network.executor.RequestExecutor;
import net.cytenix.alphacomm.network.gson.GsonFactory;

/**
 * The app-wide request executor, API and login state, made when the application starts.
 */
public class Singletons {

    /**
     * A system property that points the app at another service, e.g. a local stand-in.
     */
    public static final String BASE_URL_PROPERTY = "alphacomm.base_url";

    private static RequestExecutor sRequestExecutor;
    private static IRestApi sRestApi;
    private static AuthManager sAuthManager;

    public static void init(@NonNull Context applicationContext) {
        sRequestExecutor = new RequestExecutor(System.getProperty(BASE_URL_PROPERTY, BuildConfig.BASE_URL),
                GsonFactory.create());
        sRestApi = new RestApi(sRequestExecutor, GsonFactory.create());
        sAuthManager = new AuthManager(applicationContext);
    }

    public static RequestExecutor getRequestExecutor() {
        return sRequestExecutor;
    }

    public static IRestApi getRestApi() {
        return sRestApi;
    }

    public static AuthManager getAuthManager() {
        return sAuthManager;
    }

    private Singletons() {
    }
}
