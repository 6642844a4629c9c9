/*
 * Stand-in for JSR 120 (Wireless Messaging API), which no registry serves: the connection that
 * Connector.open("sms://...") gives, with the members that SmsSender calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	public static final String TEXT_MESSAGE = "text";

	public Message newMessage(String type, String address);

	public void send(Message msg) throws IOException;
}
