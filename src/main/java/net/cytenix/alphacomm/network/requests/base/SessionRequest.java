package net.cytenix.alphacomm.network.requests.base;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * A request made for the logged-in user: its params carry the current session.
 */
public abstract class SessionRequest<E extends IResponse<?>> extends BaseRequest<E> {

    public static final String JSON_SESSION = "session";

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        params.addProperty(JSON_SESSION, Singletons.getAuthManager().getSession());
    }
}
