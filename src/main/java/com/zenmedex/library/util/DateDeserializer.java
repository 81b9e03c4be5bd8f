/*
 * Gson adapter that parses dates in "yyyy-MM-dd HH:mm:ss" form in the default time zone, because
 * the format sets none. The one shared formatter is locked for each parse because SimpleDateFormat
 * is not thread-safe.
 */
package com.zenmedex.library.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer<Date> {
	
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
       	Date result = null;
       	try
	    {
	        if(json != null)
	        {
	        	synchronized (FORMAT)
	        	{
	        		result = FORMAT.parse(json.getAsString());
	        	}
	        }
	    }
	    catch(ParseException exception)
	    {
	        // Wrapped so that unparseable text reaches Gson as its unchecked JsonParseException
	        // instead of a checked ParseException.
	        throw new JsonParseException(exception);
	    }
        return result;
    }

}
