/*
 * Holds a bare Boolean payload, unlike the wrapped one in BooleanResultResponse.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class BooleanResponse extends BaseResponse<Boolean> {
}
