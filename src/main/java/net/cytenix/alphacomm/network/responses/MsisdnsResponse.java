/*
 * Msisdns payload, shared by the auto top-up list and user.msisdns calls.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class MsisdnsResponse extends BaseResponse<Msisdns> {
}
