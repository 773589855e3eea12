/*
 * Types the payload as a BannerInfoDto array for the banner list call.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class BannersResponse extends BaseResponse<BannerInfoDto[]> {
}
