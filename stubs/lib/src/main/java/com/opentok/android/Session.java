// Stand-in for the OpenTok video-call SDK's Session: sessions with the same session id in this process
// see each other's published streams. Callbacks arrive on the main looper.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session
{
	public interface SessionListener
	{
		void onConnected(Session session);

		void onDisconnected(Session session);

		void onStreamReceived(Session session, Stream stream);

		void onStreamDropped(Session session, Stream stream);

		void onError(Session session, OpentokError opentokError);
	}

	// Connected sessions by session id.
	private static final Map<String, List<Session>> connectedSessions = new HashMap<String, List<Session>>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String sessionId;
	private final List<Stream> publishedStreams = new ArrayList<Stream>();
	private SessionListener sessionListener;
	private boolean connected, disconnected;

	/**
	 * The apiKey and context are ignored in this stub.
	 */
	public Session(Context context, String apiKey, String sessionId)
	{
		this.sessionId = sessionId;
	}

	public void setSessionListener(SessionListener sessionListener)
	{
		this.sessionListener = sessionListener;
	}

	public void connect(String token)
	{
		// The token is ignored, so any token connects, where the SDK would report an invalid token
		// through onError.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (disconnected)
				{
					return;
				}
				List<Session> others = new ArrayList<Session>(sessionsOf(sessionId));
				sessionsOf(sessionId).add(Session.this);
				connected = true;
				sessionListener.onConnected(Session.this);
				// Streams published before this session joined.
				for (Session other : others)
				{
					for (Stream stream : new ArrayList<Stream>(other.publishedStreams))
					{
						sessionListener.onStreamReceived(Session.this, stream);
					}
				}
			}
		});
	}

	public void publish(final PublisherKit publisher)
	{
		final Stream stream = new Stream(this, publisher);
		publishedStreams.add(stream);
		final List<Session> others = otherConnectedSessions();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				publisher.publisherListener.onStreamCreated(publisher, stream);
				for (Session other : others)
				{
					other.sessionListener.onStreamReceived(other, stream);
				}
			}
		});
	}

	public void subscribe(final SubscriberKit subscriber)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (subscriber.stream.session.publishedStreams.contains(subscriber.stream))
				{
					// This fires once per subscribe with no video frames behind it, and nothing is
					// reported when the stream is already gone.
					subscriber.videoListener.onVideoDataReceived(subscriber);
				}
			}
		});
	}

	public void disconnect()
	{
		disconnected = true;
		if (!connected)
		{
			return;
		}
		connected = false;
		sessionsOf(sessionId).remove(this);
		final List<Session> others = otherConnectedSessions();
		final List<Stream> streams = new ArrayList<Stream>(publishedStreams);
		publishedStreams.clear();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (Stream stream : streams)
				{
					for (Session other : others)
					{
						other.sessionListener.onStreamDropped(other, stream);
					}
					stream.publisher.publisherListener.onStreamDestroyed(stream.publisher, stream);
				}
				sessionListener.onDisconnected(Session.this);
			}
		});
	}

	private List<Session> otherConnectedSessions()
	{
		List<Session> others = new ArrayList<Session>(sessionsOf(sessionId));
		others.remove(this);
		return others;
	}

	private static List<Session> sessionsOf(String sessionId)
	{
		List<Session> sessions = connectedSessions.get(sessionId);
		if (sessions == null)
		{
			sessions = new ArrayList<Session>();
			connectedSessions.put(sessionId, sessions);
		}
		return sessions;
	}
}
