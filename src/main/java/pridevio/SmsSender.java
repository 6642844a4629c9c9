package pridevio;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message on its own thread and reports the result through the owner's status
 * field.
 */
final class SmsSender extends Thread {

	private final AdvertManager owner;

	private final String number;

	private final String text;

	private String smsUrl;

	SmsSender(AdvertManager baseManager, String number, String text) {
		owner = baseManager;
		this.number = number;
		this.text = text;
		smsUrl = "sms://" + this.number;
	}

	public final void run() {
		MessageConnection messageConnection;
		TextMessage message;

		try {
			messageConnection = (MessageConnection) Connector.open(smsUrl);
			message = (TextMessage) messageConnection.newMessage(
					MessageConnection.TEXT_MESSAGE, smsUrl);
			message.setPayloadText(text);
			messageConnection.send(message);
			messageConnection.close();

			// These literals must match OK, SECURITY_EXCEPTION, IO_EXCEPTION and CONNECTION_ERROR
			// in AdvertManager, which are private there.
			AdvertManager.setStatusField(owner, (byte) 0); // OK
		} catch (java.lang.SecurityException se) {
			AdvertManager.setStatusField(owner, (byte) -3); // security
															// exception
		} catch (IOException ioe) {
			AdvertManager.setStatusField(owner, (byte) -4); // io exception
		} catch (java.lang.Exception e) {
			AdvertManager.setStatusField(owner, (byte) -2); // connection error
		}
	}

}
