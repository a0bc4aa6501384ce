package com.selrovio.socket;

/**
 * Callback interface for socket.io messaging
 */
public interface IOAcknowledge {

	/**
	 * Callback receiving method
	 * 
	 * @param args
	 *            Object varargs
	 */
    public void ack(Object... args);

}
