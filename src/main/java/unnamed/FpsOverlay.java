/*
 * Measures frame rate and free heap for display as fixed-width text. paint only increments a frame
 * counter, and tick turns the frames counted over each window of just over 500 ms into a
 * frames-per-second value. tick also writes free memory in kilobytes into a second buffer on every
 * call. The '#' key toggles music through the MIDlet's static music state.
 */
package unnamed;

import pridevio.PridevioMIDlet;

import javax.microedition.lcdui.Graphics;

public final class FpsOverlay 
	implements Screen, ScreenLogic, KeyListener {

	private boolean needsReset;
	
	/**
	 * Milliseconds since the last rate update; tick subtracts 500 instead of zeroing, so the
	 * overshoot counts toward the next window.
	 */
	private int elapsedMs;
	private int fps;
	private int frameCount;
	
	private StringBuffer fpsText;
	private StringBuffer memText;

	public FpsOverlay() {
		// Fixed-width templates whose digits tick overwrites in place (indices 4–6 and 4–7), so
		// the buffers are never reallocated.
		fpsText = new StringBuffer("fps 000");
		memText = new StringBuffer("mem 0000");
	}

	public final void start(Object param) {
		needsReset = false;
	}
	
	public final void setup(Object param) {
		elapsedMs = 0;
		fps = 0;
		frameCount = 0;
	}
	
	public void onEnter(Object objParam) {}
	public void release() {}
	
	public void teardown() {}
	
	public void tick(int timeDeltaMs) {
		elapsedMs += timeDeltaMs;
		if (elapsedMs > 500) {
			// Example: 16 frames over 520 ms gives 16000 / 520 = 30, written as the digits 0, 3,
			// 0.
			fps = (frameCount * 1000) / elapsedMs;
			elapsedMs -= 500;
			frameCount = 0;
			
			// FPS.
			int n;
			n = fps / 100;
			fpsText.setCharAt(4, (char) (n + '0'));
			fps -= n * 100;
			n = fps / 10;
			fpsText.setCharAt(5, (char) (n + '0'));
			fps -= n * 10;
			fpsText.setCharAt(6, (char) (fps + '0'));
		}

		// Memory. 
		int mem = ((int) Runtime.getRuntime().freeMemory()) / 1024;
		int n;
		n = mem / 1000;
		memText.setCharAt(4, (char) (n + '0'));
		mem -= n * 1000;
		n = mem / 100;
		memText.setCharAt(5, (char) (n + '0'));
		mem -= n * 100;
		n = mem / 10;
		memText.setCharAt(6, (char) (n + '0'));
		mem -= n * 10;
		n = mem;
		memText.setCharAt(7, (char) (n + '0'));
	}

	public void paint (Graphics g) {
		// Only counts frames; nothing is drawn.
		frameCount++;
	}
	
	public void onKeyReleased(int keyCode) {}

	public void onKeyPressed(int keyCode) {
		if (keyCode == '#') {
			if (PridevioMIDlet.musicOn == false) {
				PridevioMIDlet.startMusic();
			}
			else {
				PridevioMIDlet.stopMusic();
			}
		}
	}	
}
