/*
 * Lists stored sepa entries with the session as the only param; the payload is SepasDto.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.SepasResponse;

public class GetSepaRequest extends SessionRequest<SepasResponse> {

    @Override
    protected String getMethodName() {
        return "sepa.list";
    }
}
