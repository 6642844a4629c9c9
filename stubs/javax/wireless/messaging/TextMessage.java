/*
 * Stand-in for JSR 120 (Wireless Messaging API), which no registry serves: a text message, with
 * the one member that SmsSender calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	public void setPayloadText(String data);
}
