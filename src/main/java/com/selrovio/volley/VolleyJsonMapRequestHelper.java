/*
 * Builds a multipart form body from a map of text and file values, sends it as a Volley request,
 * and parses the reply into a JSONObject. The constructor builds the entity once, and
 * getBodyContentType and getBody both read that same entity, so the boundary in the header matches
 * the boundary in the bytes. Volley calls parseNetworkResponse on its worker thread, and
 * deliverResponse then passes the parsed object to the success listener.
 */
package com.selrovio.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selrovio.common.Print;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class is provided Data to VolleyJsonMapRequest Class.
 *
 */
public class VolleyJsonMapRequestHelper extends Request<JSONObject>
{
	/**
	 * Built in the constructor, so a map value that changes after construction is not sent.
	 */
	private HttpEntity mHttpEntity;
	private Response.Listener<JSONObject> listener;

	public VolleyJsonMapRequestHelper(int method, String url,
						Map<String, Object> params, Response.Listener<JSONObject> listener,
						Response.ErrorListener errorListener)
	{
		super(method, url, errorListener);

		this.listener = listener;

		mHttpEntity = buildMultipartEntity(params);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
	{
		Response<JSONObject> parsed;

		try
		{
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Print.response(jsonString);
			parsed = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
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

	@Override
	protected void deliverResponse(JSONObject response)
	{
		// Only success reaches this method; Volley passes failures, including a ParseError from
		// parseNetworkResponse, to the error listener given to super.
		listener.onResponse(response);
	}

	@Override
	public String getBodyContentType()
	{
		// The multipart content type carries the generated boundary, so it must come from this
		// same entity rather than from a fixed string.
		return mHttpEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			// If writing fails, the error is logged and the bytes written so far are returned,
			// which may be a partial or empty body.
			mHttpEntity.writeTo(bos);
		}
		catch(IOException e)
		{
			Log.e("Volley", e.getMessage());
		}
		return bos.toByteArray();
	}

	private HttpEntity buildMultipartEntity(Map<String, Object> params)
	{
		// A null map yields a multipart body with no parts.
		if(params == null)
			params = new HashMap<String, Object>();

		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();

		Set<Map.Entry<String, Object>> set = params.entrySet();
		Iterator<Entry<String, Object>> i = set.iterator();

		Print.d("==================VOLLEY MAP======================");

		// Iterate through the HashMap and add values to the entity builder
		// as either Strings or Files.
		while(i.hasNext())
		{
			Entry<String, Object> item = i.next();
			// A null value fails this instanceof test and falls through to the last branch, so it
			// is sent as an empty text field.
			if(item.getValue() instanceof String)
			{
				String value;
				if(item.getValue() != null)
					value = item.getValue().toString();
				else
					value = "";
				entityBuilder.addTextBody(item.getKey(), value);

				Print.d(item.getKey() + ":" + value.trim() + "(String)");
			}
			else if(item.getValue() instanceof File)
			{
				// A file that does not exist still sends its key, as an empty text field, so the
				// server sees the field but gets no file.
				if(((File) item.getValue()).exists())
				{
					FileBody fileBody = new FileBody((File) item.getValue());
					entityBuilder.addPart(item.getKey(), fileBody);

					Print.d(item.getKey() + ":" + ((File) item.getValue()).getName().trim() + "(File)");
				}
				else
				{
					entityBuilder.addTextBody(item.getKey(), "");

					Print.d(item.getKey() + ":\"\"(File <Not found>)");
				}
			}
			else
			{
				// Any other type is sent as empty text, not converted: an Integer 5 arrives as ""
				// rather than "5".
				Log.e("Volley", "Value of key '" + item.getKey() + "' is no Sting and File");

				entityBuilder.addTextBody(item.getKey(), "");

				Print.d(item.getKey() + ":" + item.getValue() + "(Unknown Type)");
			}
		}

		Print.d("==================VOLLEY MAP======================");

		return entityBuilder.build();
	}
}
