/*
 * Turns a delivery result in JSON into a DeliveryResultDto, which is returned as a DeliveryResult.
 * A JSON object is mapped field by field through the Gson context. Any other element is read as a
 * string and kept as the top-up code, which leaves the file fields null.
 */
package net.cytenix.alphacomm.network.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import net.cytenix.alphacomm.network.dto.DeliveryResult;
import net.cytenix.alphacomm.network.dto.DeliveryResultDto;

public class DeliveryResultDeserializer implements JsonDeserializer<DeliveryResult> {

  protected final String tag = this.getClass().getSimpleName();

  @Override
  public DeliveryResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {

    DeliveryResultDto deliveryResultDto;
    if (json.isJsonObject()) {
      deliveryResultDto = context.deserialize(json, DeliveryResultDto.class);
    } else {
      deliveryResultDto = new DeliveryResultDto();
      deliveryResultDto.setTopupCode(json.getAsString());
    }

    return deliveryResultDto;
  }
}
