/*
 * Types the envelope payload as BanksDto, the answer to GetIdealBanksRequest.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.BanksDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class BanksResponse extends BaseResponse<BanksDto> {
}
