package com.selrovio.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** SocketIO's rules the chat screen rests on, where the screen can't reach them: a refused connection and leaving while connecting. */
@RunWith(RobolectricTestRunner.class)
public class SocketIOTest
{
	private final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
	private final IOCallback callback = new IOCallback()
	{
		@Override
		public void onConnect()
		{
			calls.add("connect");
		}

		@Override
		public void onMessage(JSONObject json, IOAcknowledge ack)
		{
		}

		@Override
		public void onMessage(String message, IOAcknowledge ack)
		{
		}

		@Override
		public void on(String event, IOAcknowledge ack, Object... args)
		{
		}

		@Override
		public void onDisconnect()
		{
			calls.add("disconnect");
		}

		@Override
		public void onError(SocketIOException e)
		{
			calls.add(e);
		}
	};

	@Test
	public void failureAndEarlyLeaveReachTheCallback() throws Exception
	{
		// refused: an error that is no time-out (ActivityMessage gives up instead of reconnecting)
		new SocketIO("http://localhost:5011", callback);
		Object refused = calls.poll(20, TimeUnit.SECONDS);
		assertTrue(String.valueOf(refused), refused instanceof SocketIOException);
		assertFalse(((SocketIOException) refused).getMessage().contains("Timeout Error"));

		// back pressed before the connection is up: onDisconnect (which finishes the screen), and no connect after it
		new SocketIO("http://app.example:5010", callback).disconnect();
		assertEquals("disconnect", calls.poll(20, TimeUnit.SECONDS));
		assertNull(calls.poll(2, TimeUnit.SECONDS));
	}
}
