/*
 * Pages through the user's orders: session first, then a page index and a page size from the
 * constructor; the payload is OrdersDto.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.OrdersResponse;

public class GetOrdersRequest extends SessionRequest<OrdersResponse> {

    public static final String JSON_PAGE = "page";
    public static final String JSON_LIMIT = "limit";

    private final int mPageIndex;
    private final int mPageLimit;

    public GetOrdersRequest(int pageIndex, int pageLimit) {
        mPageIndex = pageIndex;
        mPageLimit = pageLimit;
    }

    @Override
    protected void fillParams(@NonNull JsonObject params) {
        super.fillParams(params);
        // Both ints go out unchecked as JSON numbers; new GetOrdersRequest(2, 20) sends page 2 and
        // limit 20 after the session.
        params.addProperty(JSON_PAGE, mPageIndex);
        params.addProperty(JSON_LIMIT, mPageLimit);
    }

    @Override
    protected String getMethodName() {
        return "order.list";
    }
}
