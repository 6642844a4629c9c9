/*
 * Checks login credentials on a background thread: run posts the URL-encoded login and password,
 * reads the reply as one number into the controller's default status, then sets the status field
 * to 0. When the post leaves the status at -2 to -5, both fields stay as they are.
 */
package pridevio;

final class LoginThread extends Thread {
	
	private final String url;
	private final String login;
	private final String password;
	private final AdvertManager controller;
	
	LoginThread(AdvertManager controller, String url, String login, String password) {
		this.controller = controller;
		this.url = url;
		this.login = login;
		this.password = password;
	}
	public void run() {
		String response = null;
		String finalQuery = new StringBuffer().append("login=").append(AdvertManager.urlEncode(login)).append
				("&password=").append(AdvertManager.urlEncode(password)).toString();
		response = AdvertManager.sendPost(controller, url, finalQuery);
		// statusy -2..-5 przerywaja dalsze przetwarzanie
		if (AdvertManager.getStatusField(controller) != -2 && AdvertManager.getStatusField(controller) != -3
				&& AdvertManager.getStatusField(controller) != -4 && AdvertManager.getStatusField(controller) != -5) {
			try {
				// A reply of 1 stays 1, 7 becomes 2 through the range check, and a non-numeric,
				// out-of-range or null reply becomes 2 through NumberFormatException.
				AdvertManager.setDefaultStatus(controller, Byte.parseByte(response));
			} catch (NumberFormatException nfe) {
				AdvertManager.setDefaultStatus(controller, (byte) 2);
			}
			if (AdvertManager.getDefaultStatus(controller) != 0 &&
					AdvertManager.getDefaultStatus(controller) != 1 &&
						AdvertManager.getDefaultStatus(controller) != 2) {
				AdvertManager.setDefaultStatus(controller, (byte) 2);
			}
			AdvertManager.setStatusField(controller, (byte) 0);
		}
    }
}
