/*
 * Types the payload as CreditCardsDto, the answer to the credit card list request.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class CreditCardsResponse extends BaseResponse<CreditCardsDto> {
}
