/*
 * Base for the app's API calls. A subclass supplies a method name and fills a params object.
 * getBodyString wraps them as {"method":...,"params":{...},"id":1}. getHeaders adds client info,
 * basic credentials, a server-adjusted time and a SHA-1 signature over the body, that time and the
 * app key. parse maps the reply onto the response class named by the subclass's type argument.
 */
package net.cytenix.alphacomm.network.requests.base;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Utils;

public abstract class BaseRequest<E extends IResponse<?>> implements IRequestDescriptor<E> {

    public static final String JSON_METHOD = "method";
    public static final String JSON_PARAMS = "params";
    public static final String JSON_ID = "id";

    public static final String JSON_PARAM_DEVICE_ID = "deviceId";

    public static final String JSON_XTIME = "X-Time";
    public static final String JSON_XAPPVERSION = "X-App-Version-Number";
    public static final String JSON_XSIGN = "X-Sign";
    public static final String JSON_XOSVERSION = "X-App-Os-Version";
    public static final String JSON_XAPPID = "X-App-Id";
    public static final String JSON_XOSNAME = "X-App-Os-Name";
    public static final String JSON_XLOCALE = "X-App-Locale";

    protected final String tag = this.getClass().getSimpleName();
    /**
     * Every request carries the same id, 1.
     */
    private final long mId = 1;

    /**
     * Set only by getHeaders, so getExecutionTime returns 0 until headers have been built.
     */
    private long mTime;

    @Override
    public RequestBody getBody() {
        return RequestBody.create(getContentType(), getBodyString());
    }

    protected MediaType getContentType() {
        return MediaType.parse("application/json; charset=utf-8");
    }

    @Override
    public String getUrl(String baseUrl, String versionSuffix) {
        return baseUrl + versionSuffix;
    }

    /**
     * The body is rebuilt on every call, so fillParams runs again each time, both for getBody and
     * for the signature in getHeaders.
     */
    @Override
    public String getBodyString() {
        JsonObject json = new JsonObject();
        JsonObject params = new JsonObject();
        fillParams(params);
        json.addProperty(JSON_METHOD, getMethodName());
        json.add(JSON_PARAMS, params);
        json.addProperty(JSON_ID, mId);

        return json.toString();
    }


    @Override
    public Headers getHeaders(long diffWithServerInSeconds) {
        Headers.Builder headers = new Headers.Builder();
        // mTime keeps the local time in seconds, while the header carries it shifted by the server
        // offset. For example, local 1000 with a diff of 5 sends X-Time "995".
        mTime = System.currentTimeMillis()/1000; //in seconds
        String strTime = Long.toString(mTime-diffWithServerInSeconds);
        headers.add(JSON_XLOCALE, BuildConfig.APP_LOCALE.toString());
        headers.add(JSON_XOSNAME, "Android");
        headers.add(JSON_XAPPVERSION, BuildConfig.VERSION_NAME);
        headers.add(JSON_XOSVERSION, Build.VERSION.RELEASE);
        headers.add(JSON_XAPPID, BuildConfig.APP_ID);
        headers.add(JSON_XTIME, strTime);

        String base64EncodedCredentials = "Basic " + Base64.encodeToString(
                "API_USER:API_PASSWORD".getBytes(),
                Base64.NO_WRAP
        );
        headers.add("Authorization", base64EncodedCredentials);
        try {
            // The signature covers the exact body text and X-Time. If fillParams gives different
            // output when getBody later rebuilds the body, the signed text and the sent body
            // differ.
            String toSign = getBodyString() + strTime + BuildConfig.APP_KEY;
            String signature = Utils.SHA1(toSign);
            headers.add(JSON_XSIGN, signature);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            CLogger.wtf(tag, "Unnable to find SHA algorithm");
        }

        return headers.build();
    }

    @Override
    public long getExecutionTime(){
        return mTime;
    }

    @Override
    @Nullable
    @SuppressWarnings({"unchecked", "unused"})
    public E parse(Gson gson, String response) throws JsonSyntaxException {
        Class<E> clazz = getGenericClass();
        // When no response class can be found, parsing is skipped and null is returned.
        return clazz == null ? null : gson.fromJson(response, clazz);
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public boolean isRestoreSession() {
        return false;
    }

    @Override
    public boolean isCached() {
        return false;
    }

    /**
     * Walks up from the concrete class to the first class whose superclass is parameterized and
     * returns that superclass's first type argument. For example, CreateOrderRequest extends
     * SessionRequest<UrlResponse> and gives UrlResponse. It returns null if it reaches Object or
     * the top of the hierarchy first.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    protected Class<E> getGenericClass() {
        Class superClass = getClass();

        while (!(superClass.getGenericSuperclass() instanceof ParameterizedType)) {
            superClass = superClass.getSuperclass();
            if (superClass == null || superClass.equals(Object.class)) {
                return null;
            }
        }

        ParameterizedType parameterizedType = (ParameterizedType)superClass.getGenericSuperclass();
        Type typeArgument = parameterizedType.getActualTypeArguments()[0];

        return (Class) typeArgument;
    }

    protected abstract void fillParams(@NonNull JsonObject paramsObject);

    protected abstract String getMethodName();

}
