/*
 * Converts java.util.Date values to and from JSON strings for Gson in one fixed UTC millisecond
 * pattern, with serialize and deserialize sharing a single formatter whose use is serialized by
 * locking.
 */
package com.bridetia.api.actions;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTypeAdapter implements JsonSerializer<Date> ,JsonDeserializer<Date> {

        private final DateFormat dateFormat;

        DateTypeAdapter() {
            // The 'T' and 'Z' are quoted literal text, so the zone comes only from setTimeZone;
            // epoch zero serializes as 1970-01-01T00:00:00.000Z.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            // SimpleDateFormat keeps mutable state while formatting and parsing, so each use of
            // the shared instance holds its lock.
            synchronized (dateFormat) {
                final String dateFormatAsString = dateFormat.format(date);
                return new JsonPrimitive(dateFormatAsString);
            }
        }

        @Override
        public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            try {
                synchronized (dateFormat) {
                    return dateFormat.parse(jsonElement.getAsString());
                }
            } catch (ParseException e) {
                // Input that does not match the pattern becomes a Gson JsonSyntaxException whose
                // message is the raw string.
                throw new JsonSyntaxException(jsonElement.getAsString(), e);
            }
        }
    }
