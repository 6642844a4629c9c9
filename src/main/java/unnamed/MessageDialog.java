/*
 * Shows a question over the menu background and acts on the two soft keys. start stores the
 * message buffer and the screen height. onEnter clears actionPending. paint draws the background,
 * logo, soft-key frames and the message. onKeyPressed chooses the action by which buffer is shown.
 * Most actions hide the question layers and post command 1 to the next screen's layers. The first
 * handled key sets actionPending, so further presses do nothing until onEnter runs again.
 */
package unnamed;

import pridevio.PridevioMIDlet;

import javax.microedition.lcdui.Graphics;

import selmelix.LayerSystem;
import selmelix.ServiceLocator;

/**
 * Yes/no dialog whose key handling depends on which shared PridevioMIDlet buffer it was started with.
 * Buffers are compared by identity (==), so callers must pass that exact instance; a copy with
 * equal text is drawn but ignores every key.
 */
public final class MessageDialog implements Screen, KeyListener {
    private boolean actionPending;
    private StringBuffer message;
    /**
     * The bottom edge used for the clip, the bar and the soft keys.
     */
    private int viewHeight;
    
    public final void start(Object p) {
    	viewHeight = PridevioMIDlet.SCREEN_HEIGHT;
        message = (StringBuffer)p;
    }

    public final void onEnter(Object p) {
        actionPending = false;
    }

    public final void release() {
    }
    
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.translate(0, 0);
        g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, viewHeight);
        g.drawImage(PridevioMIDlet.imgBackground, 0, 0, 0);
        g.drawImage(PridevioMIDlet.imgLogo, (PridevioMIDlet.SCREEN_WIDTH-PridevioMIDlet.imgLogo.getWidth()) / 2, 0, 0);
        
    	final int softkeyWidth = PridevioMIDlet.animSoftkeys.getFrameWidth();
    	final int softkeyHeight = PridevioMIDlet.animSoftkeys.getFrameHeight();

    	// paint background for soft keys
        g.drawImage(PridevioMIDlet.imgBottomBar, (PridevioMIDlet.SCREEN_WIDTH-PridevioMIDlet.imgBottomBar.getWidth()) / 2, viewHeight - PridevioMIDlet.imgBottomBar.getHeight(), 0);
        // paint soft keys
        PridevioMIDlet.animSoftkeys.drawFrame(g, 0, viewHeight - softkeyHeight, (byte)3);
        PridevioMIDlet.animSoftkeys.drawFrame(g, PridevioMIDlet.SCREEN_WIDTH - softkeyWidth, viewHeight - softkeyHeight, (byte)4);
        
        // Frame 9 is drawn at three quarters of a frame width, and the text starts two frame
        // widths in. For example, 40-pixel frames put the marker at x = 30 and the text at x = 80.
        final int borderSize = PridevioMIDlet.animSoftkeys.getFrameWidth() * 3 / 4;
        final int arrowWidth = PridevioMIDlet.animSoftkeys.getFrameWidth();
        
        if (message != null) {
        	BitmapText tx = ServiceLocator.getTextRenderer();
        	// The y does not depend on the screen height. It is 160 minus two line heights, so a
        	// 12-pixel line gives 136.
        	PridevioMIDlet.animSoftkeys.drawFrame(g, borderSize, 160 - (tx.getLineHeight()<<1), (byte)9);
            tx.drawText(g, arrowWidth + PridevioMIDlet.animSoftkeys.getFrameWidth(), 160 - (tx.getLineHeight()<<1), message);
        }
        
        g.translate(0, 0);
        g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, PridevioMIDlet.SCREEN_HEIGHT);
    }

    public final void onKeyPressed(int key) {
        if (actionPending) {
            return;
        }
        
        // For every buffer, -6 answers yes and -7 answers no. Only the restart question also
        // accepts -5. Any other key leaves actionPending clear.
        if (message == PridevioMIDlet.STR_BUFF_EXIT) {
            if (key == -6) {	// selection key pressed: YES
                actionPending = true;
                LayerSystem ls = ServiceLocator.getLayerSystem();
                hideQuestionLayers(ls);
                ls.postCommand((byte)1, PridevioMIDlet.idLayerSplashInput);
                // Opens the splash layers in timed mode, in the order input, logic, video.
                ls.postCommand((byte)1, PridevioMIDlet.idLayerSplashLogic, SplashScreen.MODE_TIMED);
                ls.postCommand((byte)1, PridevioMIDlet.idLayerSplashVideo);
            } else if (key == -7) {	// hard key pressed: NO
                actionPending = true;
                showMainMenu();
            }
        } else if (message == PridevioMIDlet.STR_BUFF_EXPIRED) {
            if (key == -6) {	// selection key pressed: YES
                actionPending = true;
                LayerSystem ls = ServiceLocator.getLayerSystem();
                hideQuestionLayers(ls);
                // Yes opens text editing in mode 0. No ends the application.
                showTextEdit(ls, new Byte((byte)0));
            } else if (key == -7) {	// hard key pressed: NO
                actionPending = true;
                PridevioMIDlet.finishApplication();
            }
        } else if (message == PridevioMIDlet.STR_BUFF_MUSIC) {
            // Either answer returns to the menu. Yes starts the music, and No only sets
            // musicVolume to 1.
            if (key == -6) {	// selection key: Turn music ON
                actionPending = true;
                PridevioMIDlet.startMusic();
                showMainMenu();
            } else if (key == -7) {	// hard key: dismiss
                actionPending = true;
                PridevioMIDlet.musicVolume = 1;
                showMainMenu();
            }
        } else if (message == PridevioMIDlet.STR_BUFF_RESTART) {
            // Continue keeps the saved state and passes "Continue" to the logic layer. New game
            // passes "New game" and deletes the saved state. Both mark a game as running.
            if (key == -6 || key == -5) {	// selection key: Continue game
                actionPending = true;
                LayerSystem ls = ServiceLocator.getLayerSystem();
                hideQuestionLayers(ls);
                showContinueGame(ls, "Continue");
                PridevioMIDlet.gameOn = true;
            } else if (key == -7) {	// hard key: New game
                actionPending = true;
                LayerSystem ls = ServiceLocator.getLayerSystem();
                hideQuestionLayers(ls);
                showContinueGame(ls, "New game");
                PridevioMIDlet.gameOn = true;
                PridevioMIDlet.deleteStateFromRMS();
            }
        } else if (message == PridevioMIDlet.STR_BUFF_SCORE) {
            if (key == -6) {	// selection key
                actionPending = true;
                LayerSystem ls = ServiceLocator.getLayerSystem();
                hideQuestionLayers(ls);
                // Opens text editing in mode 1, the mode that distinguishes this path from the one
                // in the expired branch.
                showTextEdit(ls, new Byte((byte)1));
            } else if (key == -7) {	// hard key: dismiss
                actionPending = true;
                showMainMenu();
            }
        }
    }

	/**
	 * Hides both question layers and posts command 1 to the menu's video, input and logic layers,
	 * the same three that MainMenuScreen hides.
	 */
	private static void showMainMenu() {
		final LayerSystem ls = ServiceLocator.getLayerSystem();
		ls.postCommand((byte)2, PridevioMIDlet.idLayerQuestionVideo);
		ls.postCommand((byte)2, PridevioMIDlet.idLayerQuestionInput);
		ls.postCommand((byte)1, PridevioMIDlet.idLayerMenuVideo);
		ls.postCommand((byte)1, PridevioMIDlet.idLayerMenuInput);
		ls.postCommand((byte)1, PridevioMIDlet.idLayerMenuLogic);
	}
	
	private static void hideQuestionLayers(LayerSystem ls) {
		ls.postCommand((byte)2, PridevioMIDlet.idLayerQuestionVideo);
		ls.postCommand((byte)2, PridevioMIDlet.idLayerQuestionInput);
	}
	
	/**
	 * The input layer receives PridevioMIDlet.userLogin and the logic layer receives the mode
	 * byte.
	 */
	private static void showTextEdit(LayerSystem ls, Byte mode) {
		ls.postCommand((byte)1, PridevioMIDlet.idLayerTextEditVideo);
		ls.postCommand((byte)1, PridevioMIDlet.idLayerTextEditInput, PridevioMIDlet.userLogin);
		ls.postCommand((byte)1, PridevioMIDlet.idLayerTextEditLogic, mode);
	}
	
	private static void showContinueGame(LayerSystem ls, String mode) {
		// The pause flag is cleared before the continue-game layers open. The mode string goes to
		// the logic layer.
		PridevioMIDlet.gamePaused = false;
        ls.postCommand((byte)1, PridevioMIDlet.idLayerContinueGameInput);
        ls.postCommand((byte)1, PridevioMIDlet.idLayerContinueGameVideo);
        ls.postCommand((byte)1, PridevioMIDlet.idLayerContinueGameLogic, mode);
	}
	
    public final void onKeyReleased(int key) {
    }
}
