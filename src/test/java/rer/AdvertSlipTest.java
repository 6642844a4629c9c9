/*
 * Starts the advert-wrapped MIDlet in a fresh JVM and checks that its AdvertTorpedoLi screen
 * precedes the game canvas, both at the start and after the phone pauses and resumes the
 * application during the splash's advert countdown. current() polls the Display's current
 * displayable, not the layer system.
 */
package rer;

import static org.junit.Assert.*;
import static rer.Phone.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import org.microemu.MIDletBridge;

import pridevio.PridevioMIDlet;
import unnamed.AdvertTorpedoLi;
import unnamed.SplashScreen;

/** Job 14: the advert-wrapped start. */
public class AdvertSlipTest {

    static void current(final Class<?> screen) throws Exception {
        waitFor(screen.getSimpleName() + " current", 3, new Condition() {
            public boolean holds() {
                return screen.isInstance(Display.getDisplay(PridevioMIDlet.midlet).getCurrent());
            }
        });
    }

    @Test
    public void theSlipLeadsToTheGameAlsoAfterARestart() throws Exception {
        if (inNewJvms(this, "theSlipLeadsToTheGameAlsoAfterARestart", 1)) return;
        start("unnamed.ExtendTorpedoMidlet");
        current(AdvertTorpedoLi.class);
        assertTrue(layers("video").isEmpty()); // the game has not started
        key(53);
        current(selmelix.JMGameCanvas.class);
        waitShown(SplashScreen.class, 3);
        key(53); // the logo leaves for the advert countdown
        // Kept to prove the same splash, not a new one, is shown after the restart.
        final Object splash = layers("video").get(0);
        waitFor("the countdown", 2, new Condition() {
            public boolean holds() throws Exception {
                return ((Byte) field(splash, "state")).byteValue() == 1;
            }
        });
        // Calls the MIDlet's own pause and start, as the phone does; the slip must show again, and
        // confirming it returns to the unpaused canvas.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        current(AdvertTorpedoLi.class);
        key(53);
        current(selmelix.JMGameCanvas.class);
        Object canvas = field(PridevioMIDlet.midlet, "canvas");
        assertFalse(((Boolean) field(canvas, "paused")).booleanValue());
        assertSame(splash, layers("video").get(0));
    }
}
