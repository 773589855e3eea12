/*
 * OrdersDto payload for one page of the order list, as GetOrdersRequest asks.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class OrdersResponse extends BaseResponse<OrdersDto> {
}
