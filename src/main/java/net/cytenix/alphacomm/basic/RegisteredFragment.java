package net.cytenix.alphacomm.basic;

/**
 * A parent screen that hosts a login form and is told when the login succeeded.
 */
public interface RegisteredFragment {

    void onLoginSuccess();
}
