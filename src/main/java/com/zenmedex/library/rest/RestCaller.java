/*
 * Wraps a JSON REST service. Each public endpoint method passes an action path and a request DTO
 * to call, which serializes the DTO with the shared Gson and sends it through HttpCaller. The call
 * uses the URL and credentials read once from string resources, then parses the reply into the
 * response class. Any failure is logged and returned as a null response, which validate and
 * getStatusCode treat as an unsuccessful status. The static trace helpers log the start of each
 * call, the service reply time and the total time at verbose level.
 */
package com.zenmedex.library.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zenmedex.library.R;
import com.zenmedex.library.dto.BaseResponse;
import com.zenmedex.library.dto.ConfirmMarkerRequest;
import com.zenmedex.library.dto.ConfirmMarkerResponse;
import com.zenmedex.library.dto.CreateMarkerRequest;
import com.zenmedex.library.dto.CreateMarkerResponse;
import com.zenmedex.library.dto.GetLanguagesRequest;
import com.zenmedex.library.dto.GetLanguagesResponse;
import com.zenmedex.library.dto.GetMarkersRequest;
import com.zenmedex.library.dto.GetMarkersResponse;
import com.zenmedex.library.dto.GetSessionRequest;
import com.zenmedex.library.dto.GetSessionResponse;
import com.zenmedex.library.dto.GetTextsRequest;
import com.zenmedex.library.dto.GetTextsResponse;
import com.zenmedex.library.dto.PingRequest;
import com.zenmedex.library.dto.PingResponse;

public class RestCaller {
	
	private static final String TAG = RestCaller.class.getSimpleName();
	
    /**
     * Base address of the service, passed with each action path to HttpCaller and fixed for the
     * life of the instance.
     */
    private final String url;
    private final String username;
    private final String password;
	
    private final Gson gson;
	
	/**
	 * The endpoint and credentials are read only here, so a change in resources needs a new
	 * instance. The same Gson is exposed through getGson, so callers and this class serialize the
	 * same way.
	 */
	public RestCaller(Context context, Gson gson) {
		this.url = context.getResources().getString(R.string.rest_url);
		this.username = context.getResources().getString(R.string.credentials_username);
		this.password = context.getResources().getString(R.string.credentials_password);
		this.gson = gson;
	}
	
	public Gson getGson() {
		return gson;
	}
	
	
	/**
	 * Callers choose depth for their own nesting. call passes 2 and the trace helpers, one frame
	 * deeper, pass 3, so all of them name the same frame: the public endpoint method, such as
	 * ping, that invoked call.
	 */
	private static String getMethodName(int depth)
	{
		final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		return ste[depth+2].getMethodName();
	}
	
	private static long beginTrace(Object request)
	{
		Log.v(TAG, getMethodName(3) + " begin, request: " + request);
		return System.currentTimeMillis();
	}
	
	/**
	 * Logged as soon as the HTTP reply arrives and before parsing, so the gap between this line
	 * and endTrace's line is the Gson parse time.
	 */
	private static void wsEndTrace(long begin)
	{
		Log.v(TAG, getMethodName(3) + " ws end, elapsed " + (System.currentTimeMillis() - begin) + " ms");
	}
	
	private static void endTrace(long begin)
	{
		Log.v(TAG, getMethodName(3) + " end, elapsed " + (System.currentTimeMillis() - begin) + " ms");
	}
	
    /**
     * Returns null when serializing, the HTTP call or parsing throws. The exception is logged with
     * the endpoint name and swallowed, so callers must null-check or go through validate. endTrace
     * runs on both the success and failure paths.
     */
    private <Request,Response> Response call(String action, Request request, Class<Response> responseClass) {
    	long begin = beginTrace(request);
    	Response result = null;
    	// Taken before the try so the error log can name the endpoint whichever step fails.
    	String methodName = getMethodName(2);
        try {
        	String json = gson.toJson(request);
        	String reply = HttpCaller.call(url, action, username, password, json);
        	wsEndTrace(begin);
            result = gson.fromJson(reply, responseClass);
        }
        catch (Exception e) {
            Log.e(TAG,"Error calling rest service "+methodName, e);
        }
        endTrace(begin);
        return result;
    }

    /**
     * True only when the response and its return status are both present and the code is 0. For
     * example, a null response, a missing status or status 6 all give false.
     */
    public boolean validate(BaseResponse response)
    {
		boolean isValid = false;
		if(response != null)
		{
			if(response.getReturnStatus() != null)
			{
				if(response.getReturnStatus().getStatusCode() == 0)
				{
					isValid = true;
				}
			}
		}
		return isValid;
    }
    
    public int getStatusCode(BaseResponse response)
    {
		// The default of 1 covers a null response or a missing status, so a failed call is never
		// mistaken for the session-refresh code 6 that the tasks check for.
		int statusCode = 1;
		if(response != null)
		{
			if(response.getReturnStatus() != null)
			{
				statusCode = response.getReturnStatus().getStatusCode();
			}
		}
    	return statusCode;
    }
    
    /**
     * The endpoints differ only in action path and response type. Routing all of them through call
     * gives them the same logging and the same null-on-failure behaviour.
     */
    public PingResponse ping(PingRequest request)
    {
        return call("ping", request, PingResponse.class);
    }
    
    public ConfirmMarkerResponse confirmMarker(ConfirmMarkerRequest request)
    {
        return call("marker/confirm", request, ConfirmMarkerResponse.class);
    }
    
    public CreateMarkerResponse createMarker(CreateMarkerRequest request)
    {
    	return call("marker/create", request, CreateMarkerResponse.class);
    }
    
    public GetSessionResponse getSession(GetSessionRequest request)
    {
        return call("session/get", request, GetSessionResponse.class);
    }
    
    public GetTextsResponse getTexts(GetTextsRequest request)
    {
        return call("texts/get", request, GetTextsResponse.class);
    }
    
    public GetLanguagesResponse getLanguages(GetLanguagesRequest request)
    {
        return call("languages/get", request, GetLanguagesResponse.class);
    }
    
    public GetMarkersResponse getMarkers(GetMarkersRequest request)
    {
        return call("markers/get", request, GetMarkersResponse.class);
    }
    
}
