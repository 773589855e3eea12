/*
 * Boolean wrapped in WrappedResultDto, answering auto top-up changes and card, sepa and agreement
 * deletes.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class BooleanResultResponse extends BaseResponse<WrappedResultDto<Boolean>> {
}
