package com.selrovio.socket;

import org.json.JSONObject;

/**
 * Callback Interface for SocketIO messaging
 */
public interface IOCallback {

	/**
	 * Is invoked when the SocketIO-Object successfully connected to the
	 * Socket-Server
	 */
    void onConnect();

	/**
	 * Is invoked when Server send a Message in style: socket.send(message)
	 * 
	 * @param json
	 *            JSONObject containing message
	 * @param ack
	 *            Implementation of the Acknowledge interface, e.g. ack is
	 *            instance of Acknowledge
	 */
    void onMessage(JSONObject json, IOAcknowledge ack);

	/**
	 * Is invoked when Server send a Message in style: socket.send(message)
	 * 
	 * @param message
	 *            String containing message
	 * @param ack
	 *            Implementation of the Acknowledge interface, e.g. ack is
	 *            instance of Acknowledge
	 */
    void onMessage(String message, IOAcknowledge ack);

	/**
	 * Is invoked when Server send an Event
	 * 
	 * @param event
	 *            Name of the event
	 * @param ack
	 *            Implementation of the Acknowledge interface, e.g. ack is
	 *            instance of Acknowledge.ack()
	 * @param args
	 *            Arguments of the Event
	 */
    void on(String event, IOAcknowledge ack, Object... args);

	/**
	 * Is invoked when the Client disconnects from Server
	 */
    void onDisconnect();

	/**
	 * Is invoked when an Error occurs
	 * 
	 * @param socketIOException
	 *            providing further informations about the Type of error and
	 *            stack trace
	 */
    void onError(SocketIOException socketIOException);

}
