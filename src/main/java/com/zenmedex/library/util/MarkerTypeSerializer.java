/*
 * Gson adapter writing a MarkerType as the integer from getValue, the inverse of
 * MarkerTypeDeserializer. A null input yields a null element.
 */
package com.zenmedex.library.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zenmedex.library.dto.MarkerType;

import java.lang.reflect.Type;

public class MarkerTypeSerializer implements JsonSerializer<MarkerType> {
    @Override
    public JsonElement serialize(MarkerType src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement result = null;
        if(src != null)
        {
        	result = new JsonPrimitive(src.getValue());
        }
		return result;
    }
}
