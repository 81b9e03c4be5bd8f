package com.zenmedex.library.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zenmedex.library.ZenmeDexApplication;
import com.zenmedex.library.dto.KeyValue;

import java.util.List;

/**
 * A spinner of choices, showing each value; the key is what gets stored.
 */
public class KeyValueAdapter extends ArrayAdapter<KeyValue> {

	public KeyValueAdapter(Context context, ZenmeDexApplication app, List<KeyValue> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
