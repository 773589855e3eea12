/*
 * Types the envelope payload as VoucherDto; getPayload returns it, or null.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.VoucherDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class VoucherResponse extends BaseResponse<VoucherDto> {
}
