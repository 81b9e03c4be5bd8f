/*
 * Adapts a list of Language objects to one-line list cells; ArrayAdapter fills each cell's text
 * from the item's toString, which for Language is its name.
 */
package com.zenmedex.library.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zenmedex.library.ZenmeDexApplication;
import com.zenmedex.library.dto.Language;

import java.util.List;

/**
 * One cell per language, showing its name.
 */
public class LanguagesGridAdapter extends ArrayAdapter<Language> {

	public LanguagesGridAdapter(Context context, ZenmeDexApplication app, List<Language> languages) {
		super(context, android.R.layout.simple_list_item_1, languages);
	}

	public Language getTypedItem(int position) {
		return getItem(position);
	}
}
