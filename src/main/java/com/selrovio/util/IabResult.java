package com.selrovio.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * getResponse() and getMessage().
 */
public class IabResult
{
    //declarations
	int mResponse;
	String mMessage;

    //constructor
	public IabResult(int response, String message)
    {
		mResponse = response;

		if (message == null || message.trim().length() == 0)
		{
			mMessage = IabHelper.getResponseDesc(response);
		}
        else
		{
			mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public int getResponse()
	{
		return mResponse;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public boolean isSuccess()
	{
		return mResponse == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + getMessage();
	}
}
