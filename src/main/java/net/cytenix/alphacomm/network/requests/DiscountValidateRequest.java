/*
 * Checks a discount code for the logged-in user: the session and the code go out, and the answer
 * payload is a DiscountValidationResultDto.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.DiscountValidationResponse;

public class DiscountValidateRequest extends SessionRequest<DiscountValidationResponse> {

    public static final String JSON_DISCOUNT_CODE = "discountCode";

    private final String mDiscountCode;

    public DiscountValidateRequest(String discountCode) {
        mDiscountCode = discountCode;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        super.fillParams(params);
        // The code is sent exactly as passed in; no trimming or case change happens here.
        params.addProperty(JSON_DISCOUNT_CODE, mDiscountCode);
    }

    @Override
    protected String getMethodName() {
        return "discount.validate";
    }
}
