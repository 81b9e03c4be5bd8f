/*
 * Gson adapter writing dates as "yyyy-MM-dd HH:mm:ss" strings in the default time zone. It uses
 * the same pattern as DateDeserializer, so values round-trip to the second and milliseconds are
 * dropped.
 */
package com.zenmedex.library.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateSerializer implements JsonSerializer<Date> {
	
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        JsonElement result = null;
        // A null date yields a null element.
        if(src != null)
        {
        	synchronized (FORMAT)
        	{
        		result = new JsonPrimitive(FORMAT.format(src));
        	}
        }
		return result;
    }

}
