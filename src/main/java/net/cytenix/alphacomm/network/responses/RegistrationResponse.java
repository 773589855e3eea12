/*
 * Types the payload as RegistrationInfo, returned for RegistrationRequest.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class RegistrationResponse extends BaseResponse<RegistrationInfo> {
}
