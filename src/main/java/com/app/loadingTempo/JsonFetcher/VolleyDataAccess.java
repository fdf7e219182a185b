/*
 * Queues POST string requests on the application's shared Volley queue under a tag, and cancels
 * pending requests by that tag.
 */
package com.app.loadingTempo.JsonFetcher;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.app.loadingTempo.applicationHolder.LoadingTempoApplication;

import java.util.Map;

public class VolleyDataAccess {
	
	
public void makeVolleyRequest(final Map<String,String> checkListData,Response.Listener<String> listener, Response.ErrorListener errorListener,String requestURl,final String requestType,boolean needTimeOut){
		StringRequest jsonObjReq = new StringRequest(Request.Method.POST, requestURl,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				// Returned as the POST form parameters; the caller's map is handed over directly,
				// not copied here.
				return checkListData;
			}
		};

		if(needTimeOut){
		// With needTimeOut, a single 20-second attempt with no retries replaces Volley's default
		// policy; otherwise the default applies.
		DefaultRetryPolicy policy = new DefaultRetryPolicy(20000, 0, 1.0f);
		jsonObjReq.setRetryPolicy(policy);
		}
		// Adding String request to request queue
		LoadingTempoApplication.getInstance().addToRequestQueue(jsonObjReq,
				requestType);
	}
	
	
	public void cancelAllRequest(String requestTag){
		//Cancel pending request
		LoadingTempoApplication.getInstance().cancelPendingRequests(requestTag);
	}
		
		

}
