package com.selrovio.volley;

/**
 * A request failure as shown to the user (title, message) and logged (details).
 */
public class VolleyResponseError
{
	private String title = "";
	private String message = "";
	private String details = "";

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getDetails()
	{
		return details;
	}

	public void setDetails(String details)
	{
		this.details = details;
	}
}
