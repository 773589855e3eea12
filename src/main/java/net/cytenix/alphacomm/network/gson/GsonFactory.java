/*
 * Builds one shared Gson instance on the first create() call and hands the same instance back on
 * later calls. The instance reads long and boolean values leniently through the two adapters
 * below, uses DateSerializer and DeliveryResultDeserializer for Date and DeliveryResult, writes
 * null fields out, and maps field names through AndroidCodeStyleNamingStrategy.
 */
package net.cytenix.alphacomm.network.gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

import net.cytenix.alphacomm.network.api.deserializers.DateSerializer;
import net.cytenix.alphacomm.network.api.deserializers.DeliveryResultDeserializer;
import net.cytenix.alphacomm.network.dto.DeliveryResult;
import net.cytenix.alphacomm.utils.Utils;

public class GsonFactory {
    private GsonFactory() { }

    private static Gson sGson;

    public static Gson create() {
        // The instance is built only once, so adapters registered here apply to every caller of
        // create().
        if (sGson == null) {
            sGson = new GsonBuilder()
                    .registerTypeAdapter(long.class, LONG_TYPE_ADAPTER)
                    .registerTypeAdapter(Long.class, LONG_TYPE_ADAPTER)
                    .registerTypeAdapter(boolean.class, BOOLEAN_AS_INT_ADAPTER)
                    .registerTypeAdapter(Boolean.class, BOOLEAN_AS_INT_ADAPTER)
                    .registerTypeAdapter(Date.class, new DateSerializer())
                    .registerTypeAdapter(DeliveryResult.class, new DeliveryResultDeserializer())
                    .setFieldNamingStrategy(new AndroidCodeStyleNamingStrategy())
                    .serializeNulls()
                    .create();
        }
        return sGson;
    }


    /**
     * Reads a long from a JSON number or a numeric string, because nextString accepts both token
     * kinds. For example 42 or "42" give 42L, "" and JSON null give null, and "abc" raises
     * JsonSyntaxException.
     */
    private static final TypeAdapter<Number> LONG_TYPE_ADAPTER = new TypeAdapter<Number>() {
        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            Long result = null;
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else {
                try {
                    String longString = in.nextString();
                    // An empty string reads as a missing value and does not go through parseLong,
                    // which would throw on it.
                    if (!"".equals(longString)) {
                        result = Long.parseLong(longString);
                    }
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            }
            return result;
        }
    };

    /**
     * Accepts real booleans, numbers and strings, so a flag sent as 1, "0" or "true" still maps to
     * a Boolean. Writing emits a plain JSON boolean or null.
     */
    private static final TypeAdapter<Boolean> BOOLEAN_AS_INT_ADAPTER = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            Boolean result;
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    result = in.nextBoolean();
                    break;
                case NULL:
                    in.nextNull();
                    // JSON null reads as false, not null, so a Boolean field filled through this
                    // adapter never ends up null.
                    result = false;
                    break;
                case NUMBER:
                    result = intToBoolean(in.nextInt());
                    break;
                case STRING:
                    String value = in.nextString();
                    // A string holding an integer follows the number rule, so "0" gives false and
                    // "2" gives true. Any other string goes to Boolean.parseBoolean, which is true
                    // only for "true" in any case, so "yes" gives false.
                    if (Utils.isInteger(value)){
                        result = intToBoolean(Integer.parseInt(value));
                    }
                    else {
                        result = Boolean.parseBoolean(value);
                    }
                    break;
                default:
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
            return result;
        }

        protected boolean intToBoolean(int value) {
            return value != 0;
        }
    };


    /**
     * Maps member names to JSON keys by dropping a leading "m" and lowercasing the next character,
     * so mPhoneNumber becomes phoneNumber. Every field starting with "m" is changed, so "mode"
     * becomes "ode". Keys for fields without that prefix are left as they are.
     */
    private static class AndroidCodeStyleNamingStrategy implements FieldNamingStrategy {

        @Override
        public String translateName(Field field) {
            String fieldName = field.getName();
            String translatedName = fieldName;
            if (fieldName.startsWith("m")) {
                translatedName = fieldName.substring(1, 2).toLowerCase() + fieldName.substring(2);
            }
            return translatedName;
        }
    }

}
