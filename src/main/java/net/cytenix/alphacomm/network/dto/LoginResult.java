package net.cytenix.alphacomm.network.dto;

/**
 * A login's session, and the token that lets a kept login outlive the app.
 */
public class LoginResult {

    private String mSession;
    private String mToken;

    public String getSession() {
        return mSession;
    }

    public String getToken() {
        return mToken;
    }
}
