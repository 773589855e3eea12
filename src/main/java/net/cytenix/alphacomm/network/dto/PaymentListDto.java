package net.cytenix.alphacomm.network.dto;

/**
 * All stored payment accounts of the user. The app reads none of them.
 */
public class PaymentListDto {
}
