/*
 * Shows the progress of a login and upload exchange with PridevioMIDlet.pridevioMgr and hands over
 * to other layers when the exchange ends or a softkey is pressed. setup sets the starting state,
 * onEnter the mode and start the message to show; tick then polls the manager each frame and
 * advances the state, paint draws the background, softkeys, spinner or status icon and the
 * message, and onKeyPressed handles the two softkeys. All data it sends and all layer ids come
 * from static PridevioMIDlet fields.
 */
package unnamed;

import pridevio.PridevioMIDlet;

import javax.microedition.lcdui.Graphics;

import selmelix.LayerSystem;
import selmelix.ServiceLocator;

/**
 * Waits on PridevioMIDlet.pridevioMgr for user validation, then for sending evaluations (mode 0) or a
 * score (mode 1), and posts layer commands for the next screen. Messages are compared by
 * reference, so message must be one of the shared PridevioMIDlet StringBuffers for those branches to
 * match.
 */
public final class ServerScreen implements Screen, ScreenLogic, KeyListener {
    /* current step of the server exchange; 5 = a message is shown */
    private byte state;
    /**
     * 0 and 1 choose evaluation or score sending after login, and 5 makes showSplash ask for
     * MODE_TIMED; onEnter sets -10 when given no mode.
     */
    private byte mode;
    /**
     * Set by the first handled softkey so later presses post nothing until onEnter clears it.
     */
    private boolean transitioning;
    /**
     * Milliseconds since the last validation request while in state 0.
     */
    private int stateTimer;
    private StringBuffer message;
    private Animation spinner;
    /**
     * Elapsed milliseconds, passed to the spinner animation as its time.
     */
    private int spinnerFrame;
    private static final int[] loadingDelays = new int[] { 150 };
    private int viewHeight;


    public final void start(Object param) {
        viewHeight = PridevioMIDlet.SCREEN_HEIGHT;
        message = (StringBuffer) param;
        spinnerFrame = 0;

        try {
            if (message == PridevioMIDlet.STR_BUFF_CONN_WAIT) {
                // The spinner is loaded once and kept until release, and only for the
                // connection-wait message, the only message paint draws it for.
                if (spinner == null) {
                    spinner = new Animation("/pridevio/working-4-1.png");
                }
                spinner.setFrameTimes(loadingDelays, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setup(Object param) {
        state = ((Byte) param).byteValue();
        stateTimer = 0;
    }

    public final void onEnter(Object param) {
        transitioning = false;
        if (param != null) {
            mode = ((Byte) param).byteValue();
        } else {
            mode = -10;
        }
    }

    public final void teardown() {
    }

    public final void release() {
        spinner = null;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        // Clears the old clip area to black before narrowing the clip to the screen width and
        // viewHeight.
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.translate(0, 0);
        g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, viewHeight);
        g.drawImage(PridevioMIDlet.imgBackground, 0, 0, 0);
        g.drawImage(PridevioMIDlet.imgLogo, (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.imgLogo.getWidth()) / 2, 0, 0);
        int softkeyWidth = PridevioMIDlet.animSoftkeys.getFrameWidth();
        int softkeyHeight = PridevioMIDlet.animSoftkeys.getFrameHeight();
        g.drawImage(PridevioMIDlet.imgBottomBar, (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.imgBottomBar.getWidth()) / 2,
                viewHeight - PridevioMIDlet.imgBottomBar.getHeight(), 0);

        // With a message shown, softkey frame 3 goes bottom-left; in every other state frame 4
        // goes bottom-right.
        if (state == 5) {
            PridevioMIDlet.animSoftkeys.drawFrame(g, 0, viewHeight - softkeyHeight, (byte) 3);
        } else {
            PridevioMIDlet.animSoftkeys.drawFrame(g, PridevioMIDlet.SCREEN_WIDTH - softkeyWidth, viewHeight - softkeyHeight, (byte) 4);
        }

        int textY;

        if (message == PridevioMIDlet.STR_BUFF_CONN_WAIT) {
            int spinnerX = (PridevioMIDlet.SCREEN_WIDTH - spinner.getFrameWidth()) / 2;
            textY = (PridevioMIDlet.SCREEN_HEIGHT - spinner.getFrameHeight()) / 2;
            spinner.paintAt(g, spinnerX, textY, spinnerFrame);
        } else {
            // The status icon sits a quarter of the softkeys frame width from the left, frame 11
            // for a message and 10 otherwise, and the text starts one and a half frame widths in.
            int iconWidth = PridevioMIDlet.animSoftkeys.getFrameWidth() / 4;
            textY = (PridevioMIDlet.SCREEN_HEIGHT - PridevioMIDlet.animSoftkeys.getFrameHeight()) / 2;

            if (state == 5) {
                PridevioMIDlet.animSoftkeys.drawFrame(g, iconWidth, textY, (byte) 11);
            } else {
                PridevioMIDlet.animSoftkeys.drawFrame(g, iconWidth, textY, (byte) 10);
            }
        }

        if (message != null) {
            BitmapText text = ServiceLocator.getTextRenderer();
            if (message == PridevioMIDlet.STR_BUFF_CONN_WAIT) {
                // drawTextCentered centres on the screen width and ignores this x; the text goes
                // one line below the spinner.
                text.drawTextCentered(g, PridevioMIDlet.SCREEN_WIDTH, textY + spinner.getFrameHeight() + text.getLineHeight(), message);
            } else {
                text.drawText(g, PridevioMIDlet.animSoftkeys.getFrameWidth()
                        + PridevioMIDlet.animSoftkeys.getFrameWidth() / 2, textY, message);
            }
        }

        g.translate(0, 0);
        g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, PridevioMIDlet.SCREEN_HEIGHT);
    }

    public final void tick(int delta) {
        spinnerFrame += delta;
        byte result = -1;

        if (state == 0) {
            stateTimer += delta;
            // Status 0 means the login succeeded and a positive status means it was refused; -2,
            // -3 and -5 are handled below, and any other negative status keeps the screen waiting.
            result = PridevioMIDlet.pridevioMgr.getStatusCode();

            // With a mode other than 0 or 1 the state stays 0 and polling goes on.
            if (result == 0) {
                if (mode == 0) {
                    state = 1;
                    PridevioMIDlet.pridevioMgr.evaluate(
                            PridevioMIDlet.evalServerAddress,
                            PridevioMIDlet.evalGameCode,
                            PridevioMIDlet.evalResolution,
                            PridevioMIDlet.advertisementID,
                            PridevioMIDlet.actionsCount,
                            PridevioMIDlet.evalMIDletText);
                } else if (mode == 1) {
                    state = 2;
                    PridevioMIDlet.pridevioMgr.sendScore(
                            PridevioMIDlet.scoreServerAddress,
                            PridevioMIDlet.evalGameCode,
                            PridevioMIDlet.userLogin.toString(),
                            PridevioMIDlet.currentScore,
                            PridevioMIDlet.id);
                }
            } else if (result > 0) {
                state = 5;
                message = PridevioMIDlet.STR_BUFF_INFO_WRONG_PASSWORD;
            } else if (stateTimer >= 10000) {
                // no answer yet: ask for validation again
                stateTimer = 0;
                // Repeats every 10000 ms of waiting while the status stays negative.
                PridevioMIDlet.pridevioMgr.validateCredentials(
                        PridevioMIDlet.validationServerAddress,
                        PridevioMIDlet.userLogin.toString(),
                        PridevioMIDlet.userPasswd.toString());
            }
        } else if (state == 1) {
            result = PridevioMIDlet.pridevioMgr.getErrorCode();

            // Error code 1 ends the evaluation step and opens the splash layers with no input
            // mode.
            if (result == 1) {
                LayerSystem ls = ServiceLocator.getLayerSystem();
                hideIcons(ls);
                showSplash(ls, null, mode);
            }
        } else if (state == 2) {
            result = PridevioMIDlet.pridevioMgr.getResultCode();

            if (result == 0) {
                state = 5;
                message = PridevioMIDlet.STR_BUFF_INFO_HIGHSCORES_SENT;
            }
        } else if (state == 3) {
            result = PridevioMIDlet.pridevioMgr.getResultCode();
            if (result == 0) {
                LayerSystem ls = ServiceLocator.getLayerSystem();
                hideIcons(ls);
                showSplash(ls, SplashScreen.MODE_RESUME, mode);
            }
        }

        // These checks run after every state step; -3, -2 and -5 each post command 2 and then
        // command 1 to the icon video layer with the denied, check-connection or server-error
        // message. In states 4 and 5 result stays -1 and nothing is posted.
        if (result == -3) {
            LayerSystem ls = ServiceLocator.getLayerSystem();
            ls.postCommand((byte) 2, PridevioMIDlet.idLayerIconVideo);
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerIconVideo, PridevioMIDlet.STR_BUFF_CONN_DENIED);
            return;
        }

        if (result == -2) {
            LayerSystem ls = ServiceLocator.getLayerSystem();
            ls.postCommand((byte) 2, PridevioMIDlet.idLayerIconVideo);
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerIconVideo, PridevioMIDlet.STR_BUFF_CONN_CHECK);
            return;
        }

        if (result == -5) {
            LayerSystem ls = ServiceLocator.getLayerSystem();
            ls.postCommand((byte) 2, PridevioMIDlet.idLayerIconVideo);
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerIconVideo, PridevioMIDlet.STR_BUFF_SERVER_ERROR);
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void onKeyPressed(int keyCode) {
        if (transitioning) {
            return;
        }

        // -7 leaves from any state: after login or a message the mode picks the menu (score) or
        // the question layer (evaluation), state 1 goes to the question, 2 and 4 to the menu, and
        // 3 resumes the splash.
        if (keyCode == -7) {
            transitioning = true;
            LayerSystem ls = ServiceLocator.getLayerSystem();
            hideIcons(ls);

            // A message (state 5) comes after the login's answer, so it leads where state 0 does.
            if (state == 0 || state == 5) {
                if (mode == 1) {
                    showMenu(ls);
                } else if (mode == 0) {
                    showQuestion(ls);
                }
            } else if (state == 1) {
                showQuestion(ls);
            } else if (state == 2
                    || state == 4) {
                showMenu(ls);
            } else if (state == 3) {
                showSplash(ls, SplashScreen.MODE_RESUME, mode);
            }
            return;
        }

        // -6 acts only on a shown message: after a refused login it reopens the text-edit layers
        // with the login buffer and the mode, otherwise it shows the menu.
        if (keyCode == -6 && state == 5) {
            transitioning = true;
            LayerSystem ls = ServiceLocator.getLayerSystem();
            hideIcons(ls);

            if (message == PridevioMIDlet.STR_BUFF_INFO_WRONG_PASSWORD) {
                Byte modeObj = new Byte(mode);
                ls.postCommand((byte) 1, PridevioMIDlet.idLayerTextEditVideo);
                ls.postCommand((byte) 1, PridevioMIDlet.idLayerTextEditInput, PridevioMIDlet.userLogin);
                ls.postCommand((byte) 1, PridevioMIDlet.idLayerTextEditLogic, modeObj);
            } else {
                showMenu(ls);
            }
        }
    }

    /**
     * Posts command 2 to the icon video, input and logic layers before any other layer is opened.
     */
    private static void hideIcons(LayerSystem ls) {
        ls.postCommand((byte) 2, PridevioMIDlet.idLayerIconVideo);
        ls.postCommand((byte) 2, PridevioMIDlet.idLayerIconInput);
        ls.postCommand((byte) 2, PridevioMIDlet.idLayerIconLogic);
    }

    private static void showMenu(LayerSystem ls) {
        ls.postCommand((byte) 1, PridevioMIDlet.idLayerMenuVideo);
        ls.postCommand((byte) 1, PridevioMIDlet.idLayerMenuInput);
        ls.postCommand((byte) 1, PridevioMIDlet.idLayerMenuLogic);
    }

    private static void showQuestion(LayerSystem ls) {
        // The question video layer receives the STR_BUFF_EXPIRED buffer as its parameter.
        ls.postCommand((byte) 1, PridevioMIDlet.idLayerQuestionVideo, PridevioMIDlet.STR_BUFF_EXPIRED);
        ls.postCommand((byte) 1, PridevioMIDlet.idLayerQuestionInput);
    }

    private static void showSplash(LayerSystem ls, Byte inputMode, byte mode) {
        // Mode 5 asks the splash logic for MODE_TIMED. inputMode goes to the splash input layer:
        // null from state 1 and MODE_RESUME from state 3.
        if (mode == 5) {
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerSplashLogic, SplashScreen.MODE_TIMED);
        } else {
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerSplashLogic);
        }

        ls.postCommand((byte) 1, PridevioMIDlet.idLayerSplashInput, inputMode);
        ls.postCommand((byte) 1, PridevioMIDlet.idLayerSplashVideo);
    }
}
