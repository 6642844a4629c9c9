/*
 * Runs the splash sequence as a small state machine driven by tick and key presses. State 0 shows
 * a logo for 3 s, state 1 an advert scene with a countdown and an action key, state 2 a splash
 * image for 3 s, state 3 a switch to the question layers, and state 4 a games image before the
 * application finishes. setup picks the first state from a Byte mode, start loads only the image
 * the current state needs, and each move from state 0 or 1 calls release then start(null) to swap
 * images. onEnter can resume the countdown after an SMS action.
 */
package unnamed;

import pridevio.PridevioMIDlet;

import selmelix.LayerSystem;
import selmelix.ServiceLocator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
implements Screen, ScreenLogic, KeyListener {

	/**
	 * Modes are compared with equals, so any Byte with the same value selects them, not just these
	 * instances.
	 */
	public static final Byte MODE_TIMED = new Byte((byte) 0);
	
	private static Byte MODE_GAMES = new Byte((byte) 1);

	/**
	 * Passed to onEnter to return to state 1 with the timer saved when the SMS action left the
	 * screen.
	 */
	public static final Byte MODE_RESUME = new Byte((byte) 2);
	
	/** State number. */
	private byte state;
	
	/** Timer counter. */
	private int timer;

	/** Length of the countdown in milliseconds. */
	private int durationMs;

	/** Seconds left in the countdown. */
	private int secondsLeft;

	/** Stores height of displayable area. Updated only in start(). */
	private int viewHeight;

	/**
	 * When true, countdown end finishes the application, and the SMS action passes 5 instead of 4
	 * to the icon input layer.
	 */
	private boolean timedMode = false;

	private Object param = null;

	private int savedTimer = 0;

	/**
	 * One-character buffer whose index 0 tick overwrites; setup builds it from secondsLeft, e.g.
	 * 5000 ms gives "5".
	 */
	private StringBuffer countdownText;
	
	private Image logoImage;
	private Image sceneImage;
	private Image splashImage;
	
	/**
	 * Set by start in state 1; while true, tick returns early, freezing the timer until paint has
	 * counted 16 frames.
	 */
	private boolean skipCountdownDraw = false;
	private int frameCounter = 0;
	

	/** Disables key input while an action is pending. */
	private boolean actionPending;
	
	/* (non-Javadoc)
	 * @see unnamed.Screen#start(java.lang.Object)
	 */
	public final void start(Object obj) {

		// Always assume minimum height.
		viewHeight = PridevioMIDlet.SCREEN_HEIGHT; 

		try {
			// Null checks keep an image across repeated start calls; the state 1 advert image is
			// fetched again on every start.
			if (state == 0 && logoImage == null) logoImage = Image.createImage("/pridevio/pridevio.jpg");
			if (state == 1) {
				// Scene background image.
				skipCountdownDraw = true;
				sceneImage = PridevioMIDlet.pridevioMgr.getAdvertImage();
			}
			if (state == 2 && splashImage == null) splashImage = Image.createImage("/pridevio/splash.jpg");
			// State 4 reuses the splashImage field, so its image is loaded only if no splash image
			// is held.
			if (state == 4 && splashImage == null)
				splashImage = Image.createImage("/pridevio/games.jpg");	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Every start, including each state transition, restarts the phase timer.
		timer = 0;
	}

	
	public final void setup(Object param) {
		timedMode = false;
		state = 0;
		durationMs = 5000;
		// A non-null param is cast to Byte; unknown values leave the default state 0 with the 5000
		// ms countdown.
		if (param != null && ((Byte) param).equals(MODE_TIMED)) {
			state = 1;
			timedMode = true;
			durationMs = 5000;
		}
		else if (param != null && ((Byte) param).equals(MODE_GAMES)) {
			state = 4;
			
		}
		secondsLeft = durationMs / 1000;
		countdownText = new StringBuffer(String.valueOf(secondsLeft));
		timer = 0;
	}
	
	public void onEnter(Object data) {
		actionPending = false;
		
		// Restore countdown timer from action pause.
		if (data != null && ((Byte) data).equals(MODE_RESUME)) {
			// Forces state 1 whatever the current state, continuing the countdown from savedTimer.
			state = 1;
			timer = savedTimer;
		}
		
	}

	public final void release() {
		logoImage = null;
		sceneImage = null;
		splashImage = null;
		System.gc();
	}
	
	public void teardown() {
	}
	
	public final void paint(Graphics g) {
		// Clear screen with black color.
		g.setColor(0x000000);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

		g.translate(0, 0);
		g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, viewHeight);
		
		switch (state) {
		case 0: 
			g.drawImage(
					logoImage, 
					(g.getClipWidth() - logoImage.getWidth()) / 2, 
					(g.getClipHeight() - logoImage.getHeight()) / 2, 
					0);
			break;
		case 1:
			// Draw scene.
			g.drawImage(
					sceneImage, 
					(g.getClipWidth() - sceneImage.getWidth()) / 2, 
					(g.getClipHeight() - sceneImage.getHeight()) / 2, 
					0);
			
			// Countdown is hidden for the first frames after the scene is loaded.
			if (!skipCountdownDraw) {
				// Draw countdown timer.
				BitmapText bt = ServiceLocator.getTextRenderer();
				bt.drawText(g, 229, viewHeight - PridevioMIDlet.FONT_HEIGHT, countdownText);
			}
			frameCounter++;
			// After 16 painted frames the countdown appears and tick resumes advancing the timer.
			if (frameCounter > 15) {
				skipCountdownDraw = false;
				frameCounter = 0;
			}
			break;
		case 2:
		case 3:
		case 4:
			// States 2, 3 and 4 all draw splashImage; state 3 keeps the image loaded for state 2.
			g.drawImage(
					splashImage,
					(g.getClipWidth() - splashImage.getWidth()) / 2,
					(g.getClipHeight() - splashImage.getHeight()) / 2,
					0);
		}
		
		// Reset clipping.
		g.translate(0, 0);
		g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, PridevioMIDlet.SCREEN_HEIGHT);
	}

	public final void tick(int timeDeltaMs) {
		// Don't progress timer while the countdown is hidden.
		if (skipCountdownDraw) return;
		timer += timeDeltaMs;

		switch (state) {
		case 0:
			if (timer > 3000) {
				timer = 0;
				// state is advanced before start(null) so start loads the state 1 advert image.
				state++;
				release();
				start(null);
			}
			break;

		case 1:
			// Example: 5000 ms with timer 1200 gives (3800 / 1000) % 10 = 3; the modulo keeps one
			// digit.
			secondsLeft = ((durationMs - timer) / 1000) % 10;
			countdownText.setCharAt(0, (char) ('0' + secondsLeft));
			if (timer >= durationMs) {
				timer = 0;
				state++;
				// finishApplication is called, and release and start(null) still run afterwards.
				if (timedMode) 
					PridevioMIDlet.finishApplication();
				release();
				start(null);
			}
			break;

		case 2:
			if (timer > 3000) {
				// The timer is not reset here; state 3 does not read it.
				state++;
			}
			break;
		case 3:
		// Switch from the splash layers to the question layers.
			LayerSystem ls = ServiceLocator.getLayerSystem();
			ls.postCommand((byte) 2, PridevioMIDlet.idLayerSplashInput);
			ls.postCommand((byte) 2, PridevioMIDlet.idLayerSplashVideo);
			ls.postCommand((byte) 2, PridevioMIDlet.idLayerSplashLogic);
			ls.postCommand((byte) 1, PridevioMIDlet.idLayerQuestionInput);
			ls.postCommand((byte) 1, PridevioMIDlet.idLayerQuestionVideo, PridevioMIDlet.STR_BUFF_MUSIC);
		break;
		case 4:
			if (timer > 4000) {
				// Finish application.
				PridevioMIDlet.finishApplication();
			}
			break;
		}
	}

	public final void onKeyReleased(int keyCode) {
	}

	public final void onKeyPressed(int keyCode) {
		// Input stays blocked after the SMS action until onEnter clears the flag.
		if (actionPending) return;

		// Skip phase.
		if (state == 0) {
			state++;
			timer = 0;
			release();
			start(null);
			return;
		}
	
		if (state == 1) { 
			// Only the -7 key acts, dispatching on actionType: 1 makes a call, 2 sends an SMS and
			// switches to the connection wait layers, 3 opens the advert address; each increments
			// actionsCount.
			if (keyCode == -7) {
				if (PridevioMIDlet.actionType == 1) {
					PridevioMIDlet.pridevioMgr.makeCall();
					PridevioMIDlet.actionsCount++;
				} else if (PridevioMIDlet.actionType == 2) {
					// SMS.
					savedTimer = timer;
					PridevioMIDlet.pridevioMgr.sendSms(PridevioMIDlet.smsPhoneNumber, PridevioMIDlet.smsText);
					PridevioMIDlet.actionsCount++;
					actionPending = true;

					// Block input and show the connection wait screen.
					LayerSystem ls = ServiceLocator.getLayerSystem();
					// Remove splash layer.
					ls.postCommand((byte) 2, PridevioMIDlet.idLayerSplashVideo);
					ls.postCommand((byte) 2, PridevioMIDlet.idLayerSplashInput);
					ls.postCommand((byte) 2, PridevioMIDlet.idLayerSplashLogic);

					// Show waiting for connection.
					ls.postCommand((byte) 1, PridevioMIDlet.idLayerIconVideo, PridevioMIDlet.STR_BUFF_CONN_WAIT);
					// The Byte passed to the icon input layer depends on timedMode: 5 when timed,
					// otherwise 4.
					if (timedMode)
						ls.postCommand((byte) 1, PridevioMIDlet.idLayerIconInput, new Byte((byte) 5));
					else
						ls.postCommand((byte) 1, PridevioMIDlet.idLayerIconInput, new Byte((byte) 4));
					ls.postCommand((byte) 1, PridevioMIDlet.idLayerIconLogic, new Byte((byte) 3));
				}
				else if (PridevioMIDlet.actionType == 3) {
					// Advertisement.
					PridevioMIDlet.pridevioMgr.openWebsite(PridevioMIDlet.advertisementWWW);
					PridevioMIDlet.actionsCount++;
				}
			}
		}
		else if (state == 2)
			state++;
	}	
}
