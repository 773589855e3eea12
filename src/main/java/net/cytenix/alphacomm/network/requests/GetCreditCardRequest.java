/*
 * Lists stored credit cards; SessionRequest supplies the only param, the session, and the payload
 * is a CreditCardsDto.
 */
package net.cytenix.alphacomm.network.requests;

import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.CreditCardsResponse;

public class GetCreditCardRequest extends SessionRequest<CreditCardsResponse> {

    @Override
    protected String getMethodName() {
        return "creditcard.list";
    }
}
