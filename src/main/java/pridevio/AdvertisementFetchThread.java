/*
 * Fetches one advertisement on a background thread: run posts the stored user credentials and
 * campaign parameters, parses the reply lines into PridevioMIDlet's static advert fields, then
 * downloads and saves the image through AdvertManager. The controller's status field is checked
 * after each network step, and it ends at 1 on success or at -4 when saving the image fails.
 */
package pridevio;

import javax.microedition.lcdui.Image;

final class AdvertisementFetchThread extends Thread {
	
	private final String url;
	private final String gameCode;
	private final String resolution;
	private final String campaignId;
	private final int actionsCount;
	private final String gameParam;
	private final AdvertManager controller;
	
	AdvertisementFetchThread(AdvertManager controller, String url, String gameCode,
			String resolution, String campaignId, int actionsCount, String gameParam) {
		this.controller = controller;
		this.url = url;
		this.gameCode = gameCode;
		this.resolution = resolution;
		this.campaignId = campaignId;
		this.actionsCount = actionsCount;
		this.gameParam = gameParam;
	}
	public void run() {
		String response = null;
		// actionsCount is appended as a plain decimal int; every other value is URL-encoded.
		String finalQuery = new StringBuffer().append("login=").append(AdvertManager.urlEncode(PridevioMIDlet.userLogin)).append
				("&password=").append(AdvertManager.urlEncode(PridevioMIDlet.userPasswd)).append
				("&gamecode=").append(AdvertManager.urlEncode(gameCode)).append
				("&res=").append(AdvertManager.urlEncode(resolution)).append
				("&campainid=").append(AdvertManager.urlEncode(campaignId)).append
				("&actionscount=").append(actionsCount).append
				("&gameparam=").append(AdvertManager.urlEncode(gameParam)).toString();
		
		response = AdvertManager.sendPost(controller, url, finalQuery);
		// statusy -2..-5 przerywaja dalsze przetwarzanie
		if (AdvertManager.getStatusField(controller) != -2 && AdvertManager.getStatusField(controller) != -3
				&& AdvertManager.getStatusField(controller) != -4 && AdvertManager.getStatusField(controller) != -5) {
			// Reply lines are 0 image URL, 1 advert id, 2 action type, then the action data; e.g.
			// img, 7, 2, number, text is an SMS action, so type 2 needs five lines.
			String[] strings = AdvertManager.splitLines(controller, response);
			String imageUrl = strings[0];
			PridevioMIDlet.advertisementID = strings[1];
			try {
				PridevioMIDlet.actionType = Integer.parseInt(strings[2]);
			} catch (NumberFormatException nfe) {
				PridevioMIDlet.actionType = -1;
			}
			if (PridevioMIDlet.actionType == 1) { // QCC_MAKE_CALL
				PridevioMIDlet.phoneCallNumber = strings[3];
			} else if (PridevioMIDlet.actionType == 2) { // QCC_SEND_SMS
				PridevioMIDlet.smsPhoneNumber = strings[3];
				PridevioMIDlet.smsText = strings[4];
			} else if (PridevioMIDlet.actionType == 3) { // QCC_SHOW_WWW
				PridevioMIDlet.advertisementWWW = strings[3];
			}
			Image img = AdvertManager.downloadImage(controller, imageUrl);
			if (AdvertManager.getStatusField(controller) != -2 && AdvertManager.getStatusField(controller) != -3
					&& AdvertManager.getStatusField(controller) != -4 && AdvertManager.getStatusField(controller) != -5) {
				if (AdvertManager.saveAdvertImage(controller, img)) {
					AdvertManager.setImageStored(controller, true);
					// The remaining-ads counter is reset before saveConfig so it is saved together
					// with status 1.
					AdvertManager.adsRemaining = PridevioMIDlet.gamesAllowed;
					AdvertManager.setStatusField(controller, (byte) 1);
					AdvertManager.saveConfig(controller);
				} else {
					AdvertManager.setStatusField(controller, (byte) -4);
				}
			}
		}
    }
}
