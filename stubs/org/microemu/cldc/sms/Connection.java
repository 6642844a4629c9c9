/*
 * Stand-in for the phone's text messages (a device, which the emulator does not have): the class
 * by which MicroEmulator's Connector opens "sms://number". Sending prints the number and the text
 * on the console, where a phone would send them.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	public javax.microedition.io.Connection open(String name) throws IOException {
		return this;
	}

	public Message newMessage(String type, final String address) {
		return new TextMessage() {
			private String text;

			public void setPayloadText(String data) {
				text = data;
			}

			public String toString() {
				return "sms to " + address.substring("sms://".length()) + ": " + text;
			}
		};
	}

	public void send(Message msg) throws IOException {
		System.out.println(msg);
	}

	public void close() throws IOException {
	}
}
