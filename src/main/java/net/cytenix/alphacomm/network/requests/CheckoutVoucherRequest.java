/*
 * Builds the "voucher.topup" call, which sends the given msisdn and pin as its only params.
 * BaseRequest wraps these params into the signed envelope, and the reply is parsed as
 * VoucherResponse.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.responses.VoucherResponse;

public class CheckoutVoucherRequest extends BaseRequest<VoucherResponse> {

    public static final String MSISDN = "msisdn";
    public static final String PIN = "pin";

    private final String mMsisdn;
    private final String mPin;

    public CheckoutVoucherRequest(String msisdn, String pin) {
        mMsisdn = msisdn;
        mPin = pin;
    }

    @Override
    protected String getMethodName() {
        return "voucher.topup";
    }

    @Override
    protected void fillParams(@NonNull JsonObject paramsObject) {
        paramsObject.addProperty(MSISDN, mMsisdn);
        paramsObject.addProperty(PIN, mPin);
    }
}
