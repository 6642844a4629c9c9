/*
 * Stand-in for the advert SDK's slip (an ad service, which cannot be had here): one plain advert
 * screen that ExtendTorpedoMidlet shows before the game. Any key leaves it for the game; the right
 * soft key ends the program instead.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AdvertTorpedoLi extends Canvas {

	private static AdvertTorpedoLi instance;

	private final ExtendTorpedoMidlet midlet;

	private AdvertTorpedoLi(MIDlet midlet) {
		this.midlet = (ExtendTorpedoMidlet) midlet;
		setFullScreenMode(true);
	}

	public static AdvertTorpedoLi Instance(MIDlet midlet) {
		if (instance == null) {
			instance = new AdvertTorpedoLi(midlet);
		}
		return instance;
	}

	public boolean isStartScreen() {
		return true;
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		g.drawString("advert", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
	}

	protected void keyPressed(int keyCode) {
		if (keyCode == -7) {
			midlet.destroyOriginApp();
			midlet.notifyDestroyed();
		} else {
			midlet.startOriginApp();
		}
	}
}
