/*
 * Backs a spinner with Language items, each shown through its toString as the language name, and
 * keeps the list it was built from so getItems returns it.
 */
package com.zenmedex.library.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zenmedex.library.ZenmeDexApplication;
import com.zenmedex.library.dto.Language;

import java.util.List;

/**
 * The settings' language spinner, showing each language's name.
 */
public class LanguagesSpinnerAdapter extends ArrayAdapter<Language> {

	private final List<Language> items;

	public LanguagesSpinnerAdapter(Context context, ZenmeDexApplication app, List<Language> languages) {
		super(context, android.R.layout.simple_spinner_item, languages);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Holds the same list object that was passed to super, not a copy.
		this.items = languages;
	}

	public List<Language> getItems() {
		return items;
	}
}
