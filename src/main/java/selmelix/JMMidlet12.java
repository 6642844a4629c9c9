/*
 * Base MIDlet that ties the game canvas, its loop thread and one shared background-music player
 * into the MIDP life cycle. startApp either starts the loop thread or resumes a paused canvas,
 * pauseApp pauses it, and the onStart, onPause and onDestroy hooks are for subclasses. Music state
 * is static: setMidiFile picks the resource, loadMusic builds the player and startMusic hands
 * playback to a DelayedMusicStarter thread. sin12 and cos12 read a 180-entry table by whole
 * degrees.
 */
package selmelix;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Base MIDlet class of the JM framework
 */
public abstract class JMMidlet12 extends MIDlet {

	/* ------- SINUS TABLE ------- */
	public static int[] FP12_SIN_TABLE = {
		0,71,143,214,286,357,428,499,570,641,711,782,852,921,991,1060,1129,1198,1266,1334,
		1401,1468,1534,1600,1666,1731,1796,1860,1923,1986,2048,2110,2171,2231,2290,2349,2408,
		2465,2522,2578,2633,2687,2741,2793,2845,2896,2946,2996,3044,3091,3138,3183,3228,3271,
		3314,3355,3396,3435,3474,3511,3547,3582,3617,3650,3681,3712,3742,3770,3798,3824,3849,
		3873,3896,3917,3937,3956,3974,3991,4006,4021,4034,4046,4056,4065,4074,4080,4086,4090,
		4094, 4095, 4096, 4095, 4094, 4090, 4086, 4080, 4074, 4065, 4056, 4046, 4034, 4021, 4006,
		3991, 3974, 3956, 3937, 3917, 3896, 3873, 3849, 3824, 3798, 3770, 3742, 3712, 3681, 3650,
		3617, 3582, 3547, 3511, 3474, 3435, 3396, 3355, 3314, 3271, 3228, 3183, 3138, 3091, 3044,
		2996, 2946, 2896, 2845, 2793, 2741, 2687, 2633, 2578, 2522, 2465, 2408, 2349, 2290, 2231,
		2171, 2110, 2048, 1986, 1923, 1860, 1796, 1731, 1666, 1600, 1534, 1468, 1401, 1334, 1266,
		1198, 1129, 1060, 991, 921, 852, 782, 711, 641, 570, 499, 428, 357, 286, 214, 143, 71
	};

	/* ------- RANDOM OBJECT ------- */
	public static Random randomizer;

	/* ------- ALPHA LEVELS ------- */
	private static int alphaLevels;

        /* ------- MUSIC -------- **/
        public static byte VOLUME_SCALE_RANGE = 3;
        public static byte DEFAULT_MUSIC_VOLUME = 3;

        public static boolean musicOn = false;
        /**
         * Set by pauseApp when music was on, because stopMusic clears musicOn; startApp restarts
         * music if this flag or musicOn is set, then clears it.
         */
        private static boolean musicResumePending = false;
        public static byte musicVolume = DEFAULT_MUSIC_VOLUME;
        private static Player musicPlayer;
        private static String midiFile;
        /**
         * Holds the starter thread; startMusic, stopMusic and changeMusicVolume each act
         * differently while it is alive.
         */
        private static Thread musicThread;

	/**
	 * Reference to Display object
	 */
	private Display display;

	/**
	 * Canvas used for game rendering
	 */
	protected JMGameCanvas canvas;

	/**
	 * Separate thread for game
	 */
	private Thread gameThread;

	/**
	 * Constructor used for class creation
	 */
	public JMMidlet12() {
		randomizer = new Random();
		display = Display.getDisplay(this);
		canvas = new JMGameCanvas(this);
		gameThread = new Thread(canvas);
                alphaLevels = display.numAlphaLevels();
                display.setCurrent(canvas);
                canvas.repaint();
        }

        public void initializeApp() {};

	/**
	 * Event called when application starts or resumes
	 */
	public void onStart() {}

	/**
	 * Event called once before pause
	 */
	public void onPause() {}

	/**
	 * Event called once before closing application
	 */
	public void onDestroy() {}

	/**
	 * Forces quit from application
	 */
	public void quitApplication() {
		canvas.stop();
		this.notifyDestroyed();
	}

	/**
	 * Vibes for vibraTime
	 * @param vibraTime time in ms
	 */
	public void vibrate(int vibraTime) {
		if (display != null)
			display.vibrate(vibraTime);
	}

	/**
	 * MIDLET LIFE CYCLE
	 */
	protected void startApp() {
                // While the loop thread is not alive the full start sequence runs, and the thread
                // is started last so initializeApp and onStart finish before the first frame.
                if (!gameThread.isAlive()) {
                        initializeApp();
                        if ((JMMidlet12.musicOn) || (JMMidlet12.musicResumePending)) {
                                JMMidlet12.startMusic();
                                JMMidlet12.musicResumePending = false;
                        }

                        onStart();
                        gameThread.start();
                } else {
                    // Locking the canvas makes the paused check and setPaused(false) one step
                    // against hideNotify, showNotify and pauseApp, which lock the same object.
                    synchronized(canvas) {
                        if (canvas.paused) {
                                if ((JMMidlet12.musicOn) || (JMMidlet12.musicResumePending)) {
                                        JMMidlet12.startMusic();
                                        JMMidlet12.musicResumePending = false;
                                }

                                onStart();
				canvas.setPaused(false);
                            }
                }
            }
        }

        protected void destroyApp(boolean b) {
                if (JMMidlet12.musicOn) {
                        JMMidlet12.stopMusic();
                }

                onDestroy();
        }

        protected void pauseApp() {
                synchronized(canvas) {
                        if (!canvas.paused) {
                                canvas.setPaused(true);
                                if (JMMidlet12.musicOn) {
                                        // The pending flag must be set before stopMusic, since
                                        // stopMusic clears musicOn and startApp would otherwise
                                        // not restart playback.
                                        JMMidlet12.musicResumePending = true;
                                        JMMidlet12.stopMusic();
                                }

                                onPause();
                        }
                }
        }

        /**
	 * Functions returns random <0, max) value
	 * @param max integer
	 * @return random value
	 */
	public static int rand(int max) {
		// max must be positive, because zero throws ArithmeticException; e.g. rand(6) gives 0 to
		// 5.
		return Math.abs(randomizer.nextInt()) % max;
	}

	/**
	 * Sine function
	 * @param angle kat w stopniach
	 * @return wartosc sinusa z wykorzystaniem tablicy
	 */
	public static int sin12(int angle) {
		// Angles are reduced to 0..359, and the second half of the circle reuses the table
		// negated; e.g. -90 becomes 270, so the result is -FP12_SIN_TABLE[90], which is -4096.
		int tempAngle = angle % 360;

		if (tempAngle < 0) tempAngle += 360;
		if (tempAngle < 180) return FP12_SIN_TABLE[tempAngle];
		else return -FP12_SIN_TABLE[tempAngle - 180];
	}

	/**
	 * Cos function
	 * @param angle kat w stopniach
	 * @return wartosc cosinusa z wykorzystaniem tablicy
	 */
	public static int cos12(int angle) {
		return sin12(angle + 90);
	}

	/**
	 * Returns a number representing the alpha levels of the display's offscreen buffer format.
	 * Returns 255 if the offscreen buffer supports full 256-level alpha, or 2 if transparency
	 * is on/off only with no alpha blending.
	 * @return number representing the alpha levels
	 */
	public static int getAlphaLevels() {
		return alphaLevels;
	}

        /* ------- MUSIC METHODS ------- */
    public static void loadMusic() {
        // A player is built only when none exists or the last one was closed, so repeated calls
        // reuse it; it is realized and set to loop without end, but not started here.
        if ((musicPlayer == null) || (musicPlayer.getState() == Player.CLOSED)) {
            InputStream theMusic = new Object().getClass().getResourceAsStream(midiFile);
            try {
                musicPlayer = Manager.createPlayer(theMusic, "audio/midi");
                musicPlayer.realize();
                musicPlayer.setLoopCount(-1);
            } catch (Exception ex) {
                ex.printStackTrace();
                musicPlayer = null;
                musicOn = false;
                return;
            }
        }
    }

    public static void startMusic() {
        if ((musicThread == null) || (!musicThread.isAlive())) {
            // A new starter thread is made only if none is running, so calls made while it is
            // starting have no effect; it gets the current musicVolume when created.
            musicThread = new DelayedMusicStarter(musicVolume);
            musicThread.start();
        }
    }

    public static void stopMusic() {
        musicOn = false;

        // While a starter thread is still alive, stopping is handed to its cancel method and both
        // references are dropped, instead of the player being stopped here.
        if ((musicThread != null) && (musicThread.isAlive())) {
            ((DelayedMusicStarter)musicThread).cancel();
            musicThread = null;
            musicPlayer = null;
        } else if (musicPlayer != null)
            try {
                musicPlayer.stop();
                musicPlayer.close();
                musicPlayer = null;
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
    }

    public static boolean changeMusicVolume(byte vol) {
        // Volume changes are refused while a starter thread is alive; the caller gets false and
        // musicVolume stays unchanged.
        if ((musicThread != null) && (musicThread.isAlive())) {
            return false;
        }

        if (vol <= 0) {
            vol = 1;
        } else if (vol > VOLUME_SCALE_RANGE) {
            vol = VOLUME_SCALE_RANGE;
        }

        musicVolume = vol;

        // With music off, changing the volume also loads and starts playback at the new level.
        if (!musicOn) {
            loadMusic();
            startMusic();
        } else {
            try {
                VolumeControl vc;
                vc = (VolumeControl) musicPlayer.getControl("VolumeControl");

                if (vc != null)
                    vc.setLevel(musicVolume * 100 / VOLUME_SCALE_RANGE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return true;
    }

	public void setMidiFile(String filename) {
		// stopMusic drops the current player, so the next loadMusic reads the new file instead of
		// reusing the old player.
		stopMusic();
		midiFile = filename;
	}

    static Player getMusicPlayer() {
        return musicPlayer;
    }
}
