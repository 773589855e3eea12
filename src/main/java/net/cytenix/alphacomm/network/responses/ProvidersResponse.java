/*
 * Types the payload as a ProviderDto array; GetProductsRequest answers with it.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class ProvidersResponse extends BaseResponse<ProviderDto[]> {
}
