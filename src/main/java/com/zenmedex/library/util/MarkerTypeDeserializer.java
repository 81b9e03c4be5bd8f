/*
 * Gson adapter reading a MarkerType from its integer JSON code through MarkerType.fromValue. A
 * non-numeric element makes getAsInt throw instead of producing a value.
 */
package com.zenmedex.library.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zenmedex.library.dto.MarkerType;

import java.lang.reflect.Type;

public class MarkerTypeDeserializer implements JsonDeserializer<MarkerType> {
    @Override
    public MarkerType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
       	MarkerType result = null;
       	if(json != null)
       	{
       		result = MarkerType.fromValue(json.getAsInt());
       	}
        return result;
    }
}
