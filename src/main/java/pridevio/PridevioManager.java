/*
 * Declares the services the MIDlet relies on: init and release, the expiry and login checks used
 * at start-up, and actions for evaluation, SMS, websites, calls, score upload and credential
 * validation, whose outcome is read afterwards through byte status, result and error codes.
 */
package pridevio;

import javax.microedition.lcdui.Image;

public interface PridevioManager {

    public void init();

    public void release();

    public boolean isExpired();
    
    public void evaluate(String evalServerAddress, String evalGameCode, String evalResolution, String advertisementID, int actionsCount, String evalMIDletText);
    
    public void sendSms(String number, String text);

    public void openWebsite(String url);

    public void makeCall();

    public Image getAdvertImage();

    public void sendScore(String scoreServerAddress, String gameCode, String nick, int score, String key);

    public void validateCredentials(String url, String login, String password);

    public byte getStatusCode();

    public byte getResultCode();

    public byte getErrorCode();

    public boolean isLoginRequired();
    
}
