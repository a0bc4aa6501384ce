/*
 * Callback receiving either the parsed JSON reply or a VolleyResponseError.
 */
package com.selrovio.volley;

import org.json.JSONObject;

public interface VolleyResponseListener
{
	void onErrorResponse(VolleyResponseError error);
	void onResponse(JSONObject reponce);
}
