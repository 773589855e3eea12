/*
 * Types the payload as a single OrderDto, the order status answer.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class OrderResponse extends BaseResponse<OrderDto> {
}
