/*
 * Fetches user.msisdns with only the session as params; it shares the Msisdns payload type with
 * the auto top-up list.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.MsisdnsResponse;

public class GetRecentMsisdns extends SessionRequest<MsisdnsResponse> {

    @Override
    protected String getMethodName() {
        return "user.msisdns";
    }
}
