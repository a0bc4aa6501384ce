package com.selrovio.socket;

/**
 * A connection error of SocketIO, reported through IOCallback.onError.
 */
public class SocketIOException extends Exception
{
	public SocketIOException(String message)
	{
		super(message);
	}

	public SocketIOException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
