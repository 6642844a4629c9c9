package pridevio;

import javax.microedition.lcdui.Image;

/**
 * Platform services the MIDlet delegates to. init is called first in initializeApp, and release is
 * called in finishApplication just before quitting.
 */
public interface PridevioManager {

    public void init();

    public void release();

    public boolean isExpired();
    
    public void evaluate(String evalServerAddress, String evalGameCode, String evalResolution, String evalClientText, int evalEvents, String id);
    
    public void showDialog(String title, String text);

    public void showAlert(String text);

    public void hideDialog();

    public Image getFontImage();

    public void sendScore(String scoreServerAddress, String scoreClientText, String scoreGameCode, int score, String id);

    public void validateCredentials(String login, String password, String id);

    public byte getStatusCode();

    public byte getResultCode();

    public byte getErrorCode();

    public boolean isLoginRequired();
    
}
