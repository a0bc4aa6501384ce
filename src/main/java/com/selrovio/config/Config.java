package com.selrovio.config;

public class Config
{
	// Chat screen state, read by the push listener to decide whether to notify.
	public static boolean isMessageScreen = false;
	public static int currentChattingProfile = 0;

	// Background location updates, in ms.
	public static final long LOCATION_REQUEST_INTERVAL = 10000L;
	public static final long LOCATION_REQUEST_FASTEST_INTERVAL = 5000L;

	// Age range of the birthday picker, in years.
	public static final int MINIMUM_AGE = 18;
	public static final int MAXIMUM_AGE = 99;

	// How long an outgoing video call rings before it is given up, in ms.
	public static final long VIDEO_CALL_DIALING_TIME = 30000L;

	// Push sender (project number) the device token is requested for.
	public static final String GCM_SENDER_ID = "000000000000";
}
