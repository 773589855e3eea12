/*
 * Gson calls serialize and deserialize to turn Date fields into FORMAT text and back, always in
 * UTC. Text that does not parse surfaces as Gson's JsonParseException instead of a checked
 * ParseException.
 */
package net.cytenix.alphacomm.network.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates travel as "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Locale.US keeps the text independent of the device's language settings.
     */
    private static SimpleDateFormat newFormat() {
        // A new instance per call: SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        // UTC fixes the wall-clock time: a Date at 0 ms since the epoch formats as 1970-01-01
        // 00:00:00 on every device.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(newFormat().format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // parse reads from the start of the string and can succeed with extra text left over
            // after the pattern.
            return newFormat().parse(json.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
