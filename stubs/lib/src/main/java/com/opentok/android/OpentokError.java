// Stand-in for the OpenTok video-call SDK's error type (never raised here).
package com.opentok.android;

public class OpentokError
{
	private OpentokError()
	{
	}
}
