/*
 * Puts an advert screen in front of the game's MIDlet. startApp shows the advert when the advert
 * asks to be the start screen. startOriginApp later switches to the game's own displayable,
 * starting the game first if none was recorded. originCanvas holds that displayable across these
 * calls.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import rer.RERMIDlet;

public class ExtendTorpedoMidlet extends RERMIDlet {
    AdvertTorpedoLi advSlip = AdvertTorpedoLi.Instance(this);
    // The game's canvas: the display may not report it as current yet, since setCurrent can be
    // carried out later.
    Displayable originCanvas = canvas;

    public void destroyApp(boolean unconditional) {
        super.destroyApp(unconditional);
    }

    public void pauseApp() {
        super.pauseApp();
    }

    public void startApp() {
	Displayable current = Display.getDisplay(this).getCurrent();
	if (originCanvas == advSlip) {
	    super.startApp();
	} else {
	    if (current != null && originCanvas == null) {
		originCanvas = current;
	    }
	    if (advSlip.isStartScreen()) {
		Display.getDisplay(this).setCurrent(advSlip);
	    } else {
		super.startApp();
	    }
	}
    }

    public void startOriginApp() {
	if (originCanvas == null) {
	    super.startApp();
	    originCanvas = Display.getDisplay(this).getCurrent();
	    // Busy-waits until the display reports something other than the advert.
	    while (originCanvas == advSlip) {
		originCanvas = Display.getDisplay(this).getCurrent();
	    }
	}
	Display.getDisplay(this).setCurrent(originCanvas);
	if (!originCanvas.isShown()) {
	    super.startApp();
	}
    }
    public void destroyOriginApp() {
	destroyApp(true);
    }
}
