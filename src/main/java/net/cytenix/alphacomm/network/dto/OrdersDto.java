package net.cytenix.alphacomm.network.dto;

/**
 * One page of the user's orders, newest first.
 */
public class OrdersDto {

    private OrderDto[] mOrders;

    public OrderDto[] getOrders() {
        return mOrders != null ? mOrders : new OrderDto[0];
    }
}
