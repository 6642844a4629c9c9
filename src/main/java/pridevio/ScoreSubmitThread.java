/*
 * Submits a score on a background thread: only the game code is sent in clear. The nick, score, a
 * hash of game code plus score, a random number below 1000000 and the current time are encrypted
 * with the given key, Base64-encoded and sent as the q field. The controller's status field ends
 * at 0 unless the post leaves it at -2 to -5.
 */
package pridevio;

import java.io.UnsupportedEncodingException;

import unnamed.Base64Encoder;
import unnamed.XxteaCipher;

// ScoreSubmitThread - klasa watku wysylajacego wynik na serwer
final class ScoreSubmitThread extends Thread {
	private final String gameCode;
	private final int score;
	private final String nick;
	private final String key;
	private final String url;
	private final AdvertManager controller;

	ScoreSubmitThread(AdvertManager controller, String gameCode,
	                  int score, String nick, String key, String url) {
		this.controller = controller;
		this.gameCode = gameCode;
		this.score = score;
		this.nick = nick;
		this.key = key;
		this.url = url;
	}

	public void run() {
		String query;
		// e.g. game code ab and score 120 give ab120 as the hash input.
		String h = gameCode + score;
		long t = System.currentTimeMillis();
		byte[] data;
		byte[] keyBytes;
		query = new StringBuffer().append("gamecode=").append(AdvertManager.urlEncode(gameCode)).toString();

		String finalQuery = new StringBuffer().append("nick=").append(nick).
				append("&score=").append(score).
				append("&h=").append(AdvertManager.hashKey(h)).
				append("&crc=").append(PridevioMIDlet.rand(1000000)).
				append("&t=").append(t).toString();

		try {
            keyBytes = key.getBytes("UTF-8");
			data = finalQuery.getBytes("UTF-8");
			data = XxteaCipher.encrypt(data, keyBytes);
			finalQuery = new String(Base64Encoder.encode(data, data.length));
            query = new StringBuffer().append(query).append("&q=").append(AdvertManager.urlEncode(finalQuery)).toString();			
			AdvertManager.sendPostWithCharset(controller, url, query, "ISO-8859-2");
			if (AdvertManager.getStatusField(controller) == -2 || AdvertManager.getStatusField(controller) == -3
					|| AdvertManager.getStatusField(controller) == -4 || AdvertManager.getStatusField(controller) == -5) {
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AdvertManager.setStatusField(controller, (byte) 0);
	}
}
