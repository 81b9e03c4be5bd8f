/*
 * Fetches the language list off the UI thread for an activity through its REST caller, refreshing
 * the session and retrying when the service returns status 6. Subclasses receive the list in
 * onPostExecute, or null when every attempt fails.
 */
package com.zenmedex.library.tasks;

import android.os.AsyncTask;

import com.zenmedex.library.BaseZenmeDexActivity;
import com.zenmedex.library.dto.GetLanguagesRequest;
import com.zenmedex.library.dto.GetLanguagesResponse;
import com.zenmedex.library.dto.Language;
import com.zenmedex.library.dto.Session;

import java.util.List;

public abstract class BaseGetLanguagesTask extends AsyncTask<Void, Void, List<Language>> {
	
	protected BaseZenmeDexActivity activity;
	
	public BaseGetLanguagesTask(BaseZenmeDexActivity activity) {
		this.activity=activity;
	}
	
	@Override
	protected abstract void onPostExecute(List<Language> result);
	
	@Override
	protected void onCancelled() {
	}
	
	@Override
	protected List<Language> doInBackground(Void... parms) 
	{
		List<Language> result = null;
		// Makes at most getWsRetries attempts; with zero or fewer, no call is made and null is
		// returned. For example, with 3 retries, replies 6, 6, 0 succeed on the third pass, while
		// 6, 6, 6 end with null.
		for(int i=0; i<this.activity.getWsRetries(); i++)
		{
			// The request is rebuilt on each pass so that the session id read from the app
			// reflects any updateSession from the previous pass.
			GetLanguagesRequest request = new GetLanguagesRequest();
			request.setVersion(this.activity.getWsVersion());
			request.setSession(new Session(this.activity.getApp().getSessionId(), this.activity.getDeviceUuid()));
			request.setCountryCode(this.activity.getApp().getCountryCode());
			request.setLanguageCode(this.activity.getApp().getLanguageCode());
	        GetLanguagesResponse response = this.activity.getRest().getLanguages(request);
	        if(this.activity.getRest().validate(response)) 
	        {
	        	result = response.getLanguages();
	        	break;
	        }
	        else
	        {
	        	// status 6: refresh the session and retry
	        	if(this.activity.getRest().getStatusCode(response)==6)
	        	{
	        		this.activity.updateSession();
	        	}
	        	else
	        	{
	        		// Any other failure, including a null response (status 1), stops at once
	        		// without retrying.
	        		break;
	        	}
	        }
		}
		return result;
	}
}
