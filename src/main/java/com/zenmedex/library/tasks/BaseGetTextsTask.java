/*
 * Downloads texts for the app's country and language codes and stores them on the app object. The
 * task reports true only when they were stored. Status 6 triggers a session refresh and another
 * attempt; any other failure ends the loop.
 */
package com.zenmedex.library.tasks;

import android.os.AsyncTask;

import com.zenmedex.library.BaseZenmeDexActivity;
import com.zenmedex.library.dto.GetTextsRequest;
import com.zenmedex.library.dto.GetTextsResponse;
import com.zenmedex.library.dto.Session;

public abstract class BaseGetTextsTask extends AsyncTask<Void, Void, Boolean> {
	
	protected BaseZenmeDexActivity activity;
	protected boolean finish;
	
	public BaseGetTextsTask(BaseZenmeDexActivity activity, boolean finish) {
		this.activity=activity;
		this.finish=finish;
	}
	
	@Override
	protected abstract void onPostExecute(Boolean result);
	
	@Override
	protected void onCancelled() {
	}
	
	@Override
	protected Boolean doInBackground(Void... parms) 
	{
		boolean result = false;
		// Runs at most getWsRetries passes; zero or fewer gives false with no call made. With 2
		// retries, replies 6, 6 end as false even though the session was refreshed.
		for(int i=0; i<this.activity.getWsRetries(); i++)
		{
			// Rebuilt each pass so that the session id refreshed by updateSession is sent on the
			// next attempt.
			GetTextsRequest request = new GetTextsRequest();
			request.setVersion(this.activity.getWsVersion());
			request.setSession(new Session(this.activity.getApp().getSessionId(), this.activity.getDeviceUuid()));
			request.setCountryCode(this.activity.getApp().getCountryCode());
			request.setLanguageCode(this.activity.getApp().getLanguageCode());
	        GetTextsResponse response = this.activity.getRest().getTexts(request);
	        if(this.activity.getRest().validate(response)) 
	        {
	        	// Stored before true is returned, so onPostExecute can read the texts from the app
	        	// when the result is true.
	        	this.activity.getApp().setTexts(response.getTexts());
	        	result = true;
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
	        		break;
	        	}
	        }
		}
		return result;
	}
}
