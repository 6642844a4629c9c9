/*
 * Implements PridevioManager with console output only: init and release print a line, the network
 * and phone actions do nothing, getAdvertImage loads the bundled /adv.png, and the queries report
 * not expired, no login required and code 0.
 */
package pridevio;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ConsolePridevioListener implements PridevioManager {

	public void init() {
		System.out.println("Pridevio Initialized!");
	}

	public void release() {
		System.out.println("Pridevio closed!");
	}

	public void validateCredentials(String url, String login, String password) {

	}

	public void evaluate(String url, String gameCode, String resolution, String campaignId, int actionsCount, String gameParam) {

	}

	/**
	 * Zwraca obrazek z zasobow aplikacji
	 * @return obrazek
	 */

	public Image getAdvertImage() {
		Image img = null;

		try {
			img = Image.createImage("/adv.png");
		} catch (IOException ex) {
			// A missing or unreadable resource is only printed, so the method returns null.
			ex.printStackTrace();
		}

		return img;
	}

	public boolean isExpired() {
		return false;
	}

	public void sendScore(String url, String gameCode, String nick, int score, String key) {

	}

	public void sendSms(String number, String text) {
	}

	public void openWebsite(String url) {
	}

	public void makeCall() {
	}

	public boolean isLoginRequired() { return false; }
	public byte getResultCode() { return 0; }
	public byte getStatusCode() { return 0; }
	public byte getErrorCode() { return 0; }
}
