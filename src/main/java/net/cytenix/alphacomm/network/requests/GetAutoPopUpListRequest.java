/*
 * Lists auto top-ups through autotopup.list; params carry only the session, and the answer payload
 * is Msisdns.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.MsisdnsResponse;

public class GetAutoPopUpListRequest extends SessionRequest<MsisdnsResponse> {

    @Override
    protected String getMethodName() {
        return "autotopup.list";
    }
}
