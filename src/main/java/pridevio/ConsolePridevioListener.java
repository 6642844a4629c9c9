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

	public void evaluate(String gameTitle, String gameId, String resolution, String advertService, int goal, String sessionId) {

	}

	/**
	 * Zwraca obrazek z zasobow aplikacji
	 * @return obrazek
	 */

	public Image getFontImage() {
		Image img = null;

		try {
			img = Image.createImage("/adv.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return img;
	}

	public boolean isExpired() {
		return false;
	}

	public void sendScore(String homeUrl, String gameCode, String nick, int score, String key) {

	}

	public void showDialog(String title, String info) {
	}

	public void showAlert(String alert) {
	}

	public void hideDialog() {
	}

	public boolean isLoginRequired() { return false; }
	public byte getResultCode() { return 0; }
	public byte getStatusCode() { return 0; }
	public byte getErrorCode() { return 0; }
}
