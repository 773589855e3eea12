package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import net.cytenix.alphacomm.network.dto.LoginResult;

/**
 * The login state: session, token, user name and whether it is a guest. It is kept in the
 * preferences, so a kept login (one with a token) outlives the app.
 */
public class AuthManager {

    private static final String SESSION = "session";
    private static final String TOKEN = "token";
    private static final String USER_NAME = "user_name";
    private static final String IS_GUEST = "is_guest";

    private final SharedPreferenceHelper mPreferences;

    AuthManager(@NonNull Context context) {
        mPreferences = new SharedPreferenceHelper(context);
    }

    /**
     * The token is kept only for a login that is to last 90 days.
     */
    public void login(@NonNull String login, boolean isGuest, boolean isSaveFor90Days, @NonNull LoginResult result) {
        mPreferences.writeString(USER_NAME, login);
        mPreferences.writeBoolean(IS_GUEST, isGuest);
        mPreferences.writeString(SESSION, result.getSession());
        if (isSaveFor90Days && result.getToken() != null) {
            mPreferences.writeString(TOKEN, result.getToken());
        } else {
            mPreferences.clear(TOKEN);
        }
    }

    /**
     * A payment that ended in the browser brings the session back with its deep link. It is used
     * as a guest's when there is no session.
     */
    public void restoreSessionFromDeepLink(@Nullable String token) {
        if (TextUtils.isEmpty(getSession()) && !TextUtils.isEmpty(token)) {
            mPreferences.writeString(SESSION, token);
            mPreferences.writeBoolean(IS_GUEST, true);
        }
    }

    public void logout() {
        mPreferences.clear(SESSION, TOKEN, USER_NAME, IS_GUEST);
    }

    /**
     * Logged in with an account. A guest, who has a session but no password, is not.
     */
    public boolean isAuthorized() {
        return !TextUtils.isEmpty(getSession()) && !mPreferences.getBoolean(IS_GUEST);
    }

    public boolean isLoggedInAsGuest() {
        return !TextUtils.isEmpty(getSession()) && mPreferences.getBoolean(IS_GUEST);
    }

    @Nullable
    public String getSession() {
        return mPreferences.getString(SESSION);
    }

    @Nullable
    public String getToken() {
        return mPreferences.getString(TOKEN);
    }

    @Nullable
    public String getUserName() {
        return mPreferences.getString(USER_NAME);
    }
}
