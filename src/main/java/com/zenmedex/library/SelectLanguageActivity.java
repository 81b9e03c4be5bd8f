/*
 * Shows a grid of languages loaded in the background and stores the chosen language and country
 * codes, then fetches the matching texts and finishes once they have loaded. If the activity is
 * destroyed with no choice made, it falls back to the default codes and fetches texts without
 * finishing. The isLanguageSelected flag links the grid click to that fallback in onDestroy.
 */
package com.zenmedex.library;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmedex.library.adapters.LanguagesGridAdapter;
import com.zenmedex.library.dto.Language;
import com.zenmedex.library.tasks.BaseGetLanguagesTask;
import com.zenmedex.library.tasks.BaseGetTextsTask;

import java.util.ArrayList;
import java.util.List;

public class SelectLanguageActivity extends BaseZenmeDexActivity {
	
	private boolean isLanguageSelected;

	private TextView titleTextView;
	private TextView visitTextView;
	private GridView languagesGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_language);

		isLanguageSelected = false;
		
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(app.getText("you_go_happy"));
		
		visitTextView = (TextView) findViewById(R.id.visitTextView);
		// The cast needs Html.fromHtml to return a spannable. Each link gets a second URL span
		// over the same range that draws without an underline, and LinkMovementMethod lets the
		// links be tapped.
		Spannable s = (Spannable) Html.fromHtml(app.getText("visit_our_website"));
		for (URLSpan u: s.getSpans(0, s.length(), URLSpan.class)) {
		    s.setSpan(new URLSpan(u.getURL()) {
		        @Override
		        public void updateDrawState(TextPaint tp) {
		            tp.setUnderlineText(false);
		        }
		    }, s.getSpanStart(u), s.getSpanEnd(u), 0);
		}
		visitTextView.setText(s);
		visitTextView.setMovementMethod(LinkMovementMethod.getInstance());		
		
		languagesGridView = (GridView) findViewById(R.id.languagesGridView);
		languagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override		    	
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				LanguagesGridAdapter adapter = (LanguagesGridAdapter) parent.getAdapter();
				Language language = adapter.getTypedItem(position);
		        app.setLanguageCode(language.getCode());
		        app.setCountryCode(language.getCountryCode());
		        // Set before the text fetch starts, so that onDestroy will not overwrite this
		        // choice with the defaults.
		        isLanguageSelected = true;
		        // Passing true makes the activity finish once the new texts have loaded; on
		        // failure it stays open with a toast.
		        new GetTextsTask(SelectLanguageActivity.this, true).execute();
		    }
		});
		
		new GetLanguagesTask(this).execute();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs only when the user left without choosing. The task is given false because the
        // activity is already being destroyed and must not call finish again.
        if (!isLanguageSelected) {
        	app.setLanguageCode(getString(R.string.default_language_code));
    		app.setCountryCode(getString(R.string.default_country_code));
    		new GetTextsTask(SelectLanguageActivity.this, false).execute();
        }
    }
    
    public class GetLanguagesTask extends BaseGetLanguagesTask {
    	public GetLanguagesTask(BaseZenmeDexActivity activity) {
    		super(activity);
    	}
    	
		@Override
	    protected void onPostExecute(List<Language> languages) {
	        // A failed load gives an empty grid instead of a null list for the adapter.
	        if (languages == null) {
	        	languages = new ArrayList<Language>();
	        }
	        LanguagesGridAdapter adapter = new LanguagesGridAdapter(this.activity, app, languages);
	    	languagesGridView.setAdapter(adapter);
	    }
	}
    
    public class GetTextsTask extends BaseGetTextsTask {
    	public GetTextsTask(BaseZenmeDexActivity activity, boolean finish) {
    		super(activity, finish);
    	}
    	
		@Override
	    protected void onPostExecute(Boolean textsUpdated) {
	        // Success with finish false does nothing more; any failure shows the generic error
	        // toast whatever the flag.
	        if (textsUpdated) {
	        	if (finish) {
	        		finish();
	        	}
	        } else {
	        	Toast.makeText(this.activity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
	        }
	    }
	}
}
