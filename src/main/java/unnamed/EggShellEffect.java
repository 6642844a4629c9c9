/*
 * Plays a short shell animation once at a given point. show positions it, sets the fixed frame
 * order, turns looping off and activates it. update adds the elapsed time and deactivates the
 * effect once the sprite's total time is exceeded. paint draws it only while active. The sprite is
 * static, loaded once by init and shared by every instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class EggShellEffect {

	private static final byte[] frameOrder = { 0, 1 };

	private static final int[] frameTimes = { 70 };
	private static Animation sprite;
	public int elapsed;
	public byte active;
	public int x;
	public int y;

	public final void init() {
		active = 0;
		try {
			if (sprite == null)
				sprite = new Animation("/jajkokaput-2-1.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void unload() {
		sprite = null;
	}
	
	public final void update(int dt) {
		if (active == 1) {
			elapsed += dt;
			if (elapsed > sprite.getTotalTime()) {
				// show does not reset elapsed. Resetting it here is what makes the next show start
				// from the first frame.
				elapsed = 0;
				active = 0;
			}
		}
	}

	public final void paint(Graphics g) {
		if (active != 1) return;
		
		if (sprite.getFrameTimes() != frameTimes
				|| sprite.getFrameIndexes() != frameOrder) {
			sprite.setFrameTimes(frameTimes, frameOrder);
		}
		sprite.paintAt(g, x, y, elapsed);
	}
	
	public final void show(int x, int y) {
		this.x = x;
		this.y = y;
		sprite.setFrameTimes(frameTimes, frameOrder);
		sprite.setLoop((byte) 0);
		active = 1;
	}
	
	public static int getSpriteWidth() {
		return sprite.getFrameWidth();
	}
	
	public static int getSpriteHeight() {
		return sprite.getFrameHeight();
	}

}
