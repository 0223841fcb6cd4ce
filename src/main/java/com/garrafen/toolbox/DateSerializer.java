/*
 * Converts java.util.Date to and from a JSON string for Gson by going through java.time.Instant,
 * so dates are written as UTC instants ending in Z. Read values keep only millisecond precision,
 * because Date holds nothing finer.
 */
package com.garrafen.toolbox;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Writes and reads dates as ISO-8601 instants in UTC, e.g. "2026-12-15T17:01:30.123Z".
 */
public class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /** Writes the date as an ISO-8601 instant. */
    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        // Instant.toString prints only the fraction digits it needs: a whole second gets no
        // fraction, and 123 ms gets ".123". A null date throws NullPointerException at getTime.
        return new JsonPrimitive(Instant.ofEpochMilli(date.getTime()).toString());
    }

    /** Reads an ISO-8601 instant; a malformed one throws JsonParseException. */
    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        try {
            // Date.from keeps whole milliseconds, so any finer digits in the text are dropped.
            return Date.from(Instant.parse(json.getAsString()));
        } catch (DateTimeParseException ex) {
            // The message includes the JSON element itself, so the text that failed is logged
            // along with the cause.
            throw new JsonParseException("Malformed date: " + json, ex);
        }
    }
}
