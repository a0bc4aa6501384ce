/*
 * Wraps a SocketIO client for chat: running the thread builds the client on that thread with the
 * given IOCallback, and the remaining methods emit chat events only while it reports connected.
 * The public constants name the events, and add_user, old_messages and send_message emit the same
 * strings as literals. Incoming data reaches the caller through the callback, not through this
 * class.
 */
package com.selrovio.socket;

import com.selrovio.common.Print;

import java.net.MalformedURLException;
import java.util.HashMap;

public class ConnectSocket extends Thread
{
    public static final String SOCKET_CHAT_HISTORY = "chat history";
    public static final String SOCKET_OLD_MESSAGE = "old messages";
    public static final String SOCKET_ADD_USER = "add user";
    public static final String SOCKET_RECEIVE_MESSAGE = "receive message";
    public static final String SOCKET_SEND_MESSAGE = "send message";

    private SocketIO socket;

    private IOCallback callback;


    public ConnectSocket(IOCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        try
        {
            // If the URL is rejected the stack trace is printed and socket stays null, so
            // isConnected keeps returning false.
            socket = new SocketIO("http://app.example:5010", callback);

        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    public boolean isConnected()
    {
        // The null check covers calls made before run has created the client.
        return socket == null ? false : socket.isConnected();
    }

    public void disconnect()
    {
        socket.disconnect();
    }

    public void add_user(int from_id, int to_id, int page_no)
    {
        if (socket.isConnected())
        {
            try
            {
                HashMap<String, String> data = new HashMap<String, String>();

                // username and from_id both carry the sender id and all values are stringified;
                // old_messages builds the identical map and differs only in the event name.
                data.put("username", Integer.toString(from_id));
                data.put("from_id", Integer.toString(from_id));
                data.put("to_id", Integer.toString(to_id));
                data.put("pageno", Integer.toString(page_no));

                socket.emit("add user", data);
            } catch (Exception ex)
            {
                Print.exception(ex);
            }
        }
    }

    public void send_message(String message, int from_id, int to_id, boolean is_image)
    {
        // When not connected the message is dropped silently; nothing is queued or retried.
        boolean connected = socket.isConnected();

        try
        {
            if (connected)
            {
                HashMap<String, String> data = new HashMap<String, String>();

                data.put("message", message);
                data.put("from_id", Integer.toString(from_id));
                data.put("to_id", Integer.toString(to_id));
                // The image flag travels as "1" or "0", e.g. true becomes "1".
                data.put("is_image", (is_image ? "1" : "0"));

                socket.emit("send message", data);
            }
        } catch (Exception ex)
        {
            Print.exception(ex);
        }
    }


    public void old_messages(int from_id, int to_id, int page_no)
    {
        if (socket.isConnected())
        {
            try
            {
                HashMap<String, String> data = new HashMap<String, String>();

                data.put("username", Integer.toString(from_id));
                data.put("from_id", Integer.toString(from_id));
                data.put("to_id", Integer.toString(to_id));
                data.put("pageno", Integer.toString(page_no));

                socket.emit("old messages", data);
            } catch (Exception ex)
            {
                Print.exception(ex);
            }
        }
    }

}
