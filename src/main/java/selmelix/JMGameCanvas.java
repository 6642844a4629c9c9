package selmelix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * JM MIDlet Game Canvas class
 */
public final class JMGameCanvas extends GameCanvas implements Runnable {

	/**
	 * Referencja do aplikacji MIDlet
	 */
	private JMMidlet12 midlet;

	/**
	 * Zmienna zatrzymujaca thread gry
	 */
	private volatile boolean stopped;

	/**
	 * Zmienna informujaca czy Canvas jest wstrzymany
	 */
	protected boolean paused;

	/**
	 * Constructor of JMGameCanvas
	 * @param midlet a reference to MIDlet class
	 */
	public JMGameCanvas(JMMidlet12 midlet) {
		super(false);
		this.midlet = midlet;
		this.setFullScreenMode(true);
		this.stopped = false;
		this.paused = false;
	}

	/**
	 * Game start thread method
	 */
	public final void run() {
		Graphics g = this.getGraphics();
		LayerSystem layersys = ServiceLocator.getLayerSystem();
		int t = 0; // tick time
		long l1, l2; // for tick measure

		l1 = System.currentTimeMillis();
		try {
			while (!stopped) {
				l2 = System.currentTimeMillis();
				t = (int) (l2 - l1);
				l1 = l2;

				/**
				 * 1. Aplikuj zmiany (jesli wystapily)
				 * 2. Update Logic
				 * 3. Repaint Video Layers
				 * 4. Handle input
				 */
				// Applying changes
				layersys.applyCommands();

				layersys.updateLogicLayers(t);

				layersys.paintVideoLayers(g);

				layersys.onTick(this.getKeyStates());

				flushGraphics();
				Thread.yield();

				// Main Thread Pause
				while (paused) {
					if (layersys.getCommandCount() != 0) layersys.applyCommands();
					try {
						Thread.sleep(100);
					} catch(Exception ex) {
						System.out.println("JMGameCanvas Pause : "+ex.toString());
						paused = false;
						break;
					} finally {
						l1 = System.currentTimeMillis();
					}
				}
			}
		} catch(Exception ex) {
			System.out.println("JMGameCanvas : "+ex.toString());
                        ex.printStackTrace();
		}
	}

	/**
	 * Executes when key pressed
	 * @param keyCode pressed key-code
	 */
	protected final void keyPressed(int keyCode) {
		ServiceLocator.getLayerSystem().dispatchKeyPressed(keyCode);
	}

	/**
	 * Executes when key released
	 * @param keyCode released key-code
	 */
	protected final void keyReleased(int keyCode) {
		ServiceLocator.getLayerSystem().dispatchKeyReleased(keyCode);
	}

	/**
	 * Sets new state of midlet (true = paused, false = not)
	 * @param paused what should be done
	 */
	protected final synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Stops the game loop
	 */
	protected final void stop() {
		this.stopped = true;
	}

	/**
	 * Executes when hiden is called to implemented method
	 * activated here
	 */
	protected final void hideNotify() {
		synchronized(this) {
			if (!paused) {
				setPaused(true);
				midlet.onPause();
			}
		}
	}

	/**
	 * Executes when show is called to implemented method
	 * activated here
	 */
	protected final void showNotify() {
		synchronized(this) {
			if (paused) {
				midlet.onStart();
				setPaused(false);
			}
		}
	}
}
