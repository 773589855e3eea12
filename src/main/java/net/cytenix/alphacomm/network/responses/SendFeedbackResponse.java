/*
 * Same payload shape as BooleanResultResponse: a Boolean wrapped in WrappedResultDto.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class SendFeedbackResponse extends BaseResponse<WrappedResultDto<Boolean>> {
}
