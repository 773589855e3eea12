/*
 * Asks for the receipt of one order by numeric id, with the session; the answer is a String
 * wrapped in WrappedResultDto.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.StringResultResponse;

public class GetReceiptRequest extends SessionRequest<StringResultResponse> {

    public static final String JSON_ORDER_ID = "orderId";

    private final long mOrderId;

    public GetReceiptRequest(long orderId) {
        mOrderId = orderId;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        super.fillParams(params);
        // Same key and type as OrderStatusRequest: the long goes out as a JSON number under
        // "orderId".
        params.addProperty(JSON_ORDER_ID, mOrderId);
    }

    @Override
    protected String getMethodName() {
        return "order.receipt";
    }
}
