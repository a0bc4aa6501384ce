package com.selrovio.socket;

import com.selrovio.common.Print;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Map;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.thread.EventThread;

/**
 * A socket.io connection with the IOCallback interface, on top of io.socket's socket.io-client.
 * Connecting starts at once; callbacks run on the client's event thread.
 */
public class SocketIO
{
	private final Socket socket;
	private final IOCallback callback;

	public SocketIO(String url, final IOCallback callback) throws MalformedURLException
	{
		this.callback = callback;

		IO.Options options = new IO.Options();
		// A fresh connection each time, and no automatic reconnects: after a time-out the
		// caller reconnects itself.
		options.forceNew = true;
		options.reconnection = false;
		try
		{
			socket = IO.socket(url, options);
		}
		catch (URISyntaxException e)
		{
			throw new MalformedURLException(e.getMessage());
		}

		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				callback.onConnect();
			}
		});
		socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				Object error = args.length > 0 ? args[0] : null;
				if (error instanceof Exception && "timeout".equals(((Exception) error).getMessage()))
					callback.onError(new SocketIOException("Timeout Error. Could not connect in time", (Exception) error));
				else if (error instanceof Exception)
					callback.onError(new SocketIOException("Error while connecting: " + ((Exception) error).getMessage(), (Exception) error));
				else
					callback.onError(new SocketIOException("Error while connecting: " + error));
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				Object reason = args.length > 0 ? args[0] : null;
				// A dead connection (no ping from the server) counts as a time-out.
				if ("ping timeout".equals(reason))
					callback.onError(new SocketIOException("Timeout Error. No heartbeat from the server"));
				else
					callback.onDisconnect();
			}
		});
		// Every server event: [name, args..., ack if the server asked for one].
		socket.onAnyIncoming(new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				String event = String.valueOf(args[0]);
				int end = args.length;
				IOAcknowledge acknowledge = null;
				if (end > 1 && args[end - 1] instanceof Ack)
				{
					final Ack ack = (Ack) args[--end];
					acknowledge = new IOAcknowledge()
					{
						@Override
						public void ack(Object... ackArgs)
						{
							ack.call(ackArgs);
						}
					};
				}
				callback.on(event, acknowledge, Arrays.copyOfRange(args, 1, end));
			}
		});

		socket.connect();
	}

	public boolean isConnected()
	{
		return socket.connected();
	}

	// Maps (the chat payloads) go out as JSON objects.
	public void emit(String event, Object... args)
	{
		Object[] converted = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			converted[i] = args[i] instanceof Map ? new JSONObject((Map<?, ?>) args[i]) : args[i];
		Print.d("emit: " + event);
		socket.emit(event, converted);
	}

	// Ends in callback.onDisconnect(), also when the connection was not up yet.
	public void disconnect()
	{
		EventThread.exec(new Runnable()
		{
			@Override
			public void run()
			{
				boolean wasConnected = socket.connected();
				// When connected, this fires EVENT_DISCONNECT ("io client disconnect").
				socket.disconnect();
				if (!wasConnected)
					callback.onDisconnect();
			}
		});
	}
}
