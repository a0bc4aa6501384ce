/*
 * Wraps a JSON body string in a Volley request and parses the server's reply as a JSONObject;
 * VolleyJsonBodyRequest builds it and sets the content type. The constructor logs the body, and
 * parseNetworkResponse decodes the reply bytes with the charset from the headers before parsing.
 */
package com.selrovio.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.selrovio.common.Print;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is provided Data to VolleyJsonBodyRequest Class.
 *
 */
public class VolleyJsonBodyRequestHelper extends JsonRequest<JSONObject>
{
	private static final String TAG = VolleyJsonBodyRequestHelper.class.getSimpleName();

	public VolleyJsonBodyRequestHelper(int method, String url, String jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
	{
		// An empty string or the literal text "null" is passed to JsonRequest as a null body, so,
		// for example, "null" sends a request with no body instead of those four characters.
		super(method, url,
				((jsonRequest != null && ! jsonRequest.equals("")) && ! jsonRequest.equals("null")) ? jsonRequest : null,
						listener, errorListener);

		Print.request(jsonRequest);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
	{
		Response<JSONObject> parsed;
		try
		{
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Print.response(jsonString.trim());
			// The reply must be a JSON object; a top-level array or malformed text throws
			// JSONException and becomes a ParseError.
			parsed = Response.success(new JSONObject(jsonString),	HttpHeaderParser.parseCacheHeaders(response));
		}
		catch(UnsupportedEncodingException e)
		{
			parsed = Response.error(new ParseError(e));
		}
		catch(JSONException je)
		{
			parsed = Response.error(new ParseError(je));
		}
		return parsed;
	}
}
