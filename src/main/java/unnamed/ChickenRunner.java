/*
 * Moves one chicken sprite sideways across the screen and draws it. The sprite sheet is static, so
 * it is loaded once by the first init and shared by all instances. init also deactivates the
 * chicken. show places it, picks a random direction with its matching frame row, and activates it.
 * update then steps it every call until it is fully off screen, and paint draws it only while
 * active.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import rer.RERMIDlet;

public final class ChickenRunner { 
	
	private static final byte[][] frameTable = { 
			{ 0, 1, 2, 3, 4, 5 }, 
			{ 6, 7, 8, 9, 10, 11 } };
	private static final int[] frameTimes = { 100 };
	private static Animation sprite;
	public byte active;
	public int elapsed;
	public int x;
	public int y;
	public int velocityX;
	public int variant;
	
	private int screenWidth;

	public final void init(int y) {
		screenWidth = RERMIDlet.SCREEN_WIDTH;
		
		try {
			if (sprite == null)
				sprite = new Animation("/kurczak-6-2.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		active = 0;
	}

	public static void unload() {
		sprite = null;
	}
	
	public final void show(int x, int y) {
		this.x = x;
		this.y = y;
		variant = RERMIDlet.rand(2);
		if (variant == 0)
			velocityX = -2;
		else
			velocityX = 2;
		sprite.setFrameTimes(frameTimes, frameTable[variant]);
		active = 1;
	}

	public final void update(int dt) {
		if (active != 1) return;
		
		elapsed += dt;
		
		// update position
		x += velocityX;
		
		// Moving left, x must drop below minus the frame width, so the whole sprite has left the
		// screen. For example, with a 30-pixel frame the chicken deactivates at x = -31.
		if ((velocityX > 0 && x > screenWidth) || (velocityX < 0 && x < -sprite.getFrameWidth())) {
			active = 0;
		}
		
	}
	
	public final void paint(Graphics g) {
		if (active != 1)
			return;
		// Another instance may have switched the shared sprite to the other row. The row is
		// compared by array identity and re-applied before drawing.
		if (sprite.getFrameTimes() != frameTimes || sprite.getFrameIndexes() != frameTable[variant])
			sprite.setFrameTimes(frameTimes, frameTable[variant]);
		sprite.paintAt(g, x, y, elapsed);
	}
	
	public static int getSpriteWidth() {
		return sprite.getFrameWidth();
	}
    
}
