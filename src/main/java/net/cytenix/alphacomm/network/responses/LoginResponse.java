/*
 * Types the payload as LoginResult, the answer LoginRequest parses into.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class LoginResponse extends BaseResponse<LoginResult> {
}
