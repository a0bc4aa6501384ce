// Stand-in for the OpenTok video-call SDK's Stream: one published stream of a Session.
package com.opentok.android;

public class Stream
{
	final Session session;
	final PublisherKit publisher;

	Stream(Session session, PublisherKit publisher)
	{
		this.session = session;
		this.publisher = publisher;
	}
}
