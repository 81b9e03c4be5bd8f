package com.zenmedex.library.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenmedex.library.dto.MarkerType;

import java.util.Date;

/**
 * The one Gson of the app, with the wire formats of dates and marker types registered.
 */
public final class GsonUtil {

	private static final Gson INSTANCE = new GsonBuilder()
			.registerTypeAdapter(Date.class, new DateSerializer())
			.registerTypeAdapter(Date.class, new DateDeserializer())
			.registerTypeAdapter(MarkerType.class, new MarkerTypeSerializer())
			.registerTypeAdapter(MarkerType.class, new MarkerTypeDeserializer())
			.create();

	private GsonUtil() {
	}

	public static Gson getInstance() {
		return INSTANCE;
	}
}
