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
		String finalQuery = new StringBuffer().append("login=").append(login).append
				("&password=").append(password).toString();
		response = AdvertManager.forwardPostRequest(controller, url, finalQuery);
		// statusy -2..-5 przerywaja dalsze przetwarzanie
		if (AdvertManager.getStatusField(controller) != -2 && AdvertManager.getStatusField(controller) != -3
				&& AdvertManager.getStatusField(controller) != -4 && AdvertManager.getStatusField(controller) != -5) {
			try {
				AdvertManager.setDefaultStatusField(controller, Byte.parseByte(response));
			} catch (NumberFormatException nfe) {
				AdvertManager.setDefaultStatusField(controller, (byte) 2);
			}
			if (AdvertManager.getDefaultStatusField(controller) != 0 &&
					AdvertManager.getDefaultStatusField(controller) != 1 &&
						AdvertManager.getDefaultStatusField(controller) != 2) {
				AdvertManager.setDefaultStatusField(controller, (byte) 2);
			}
			AdvertManager.setStatusField(controller, (byte) 0);
		}
    }
}
