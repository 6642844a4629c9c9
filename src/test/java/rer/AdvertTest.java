package rer;

import static org.junit.Assert.*;
import static rer.Phone.*;

import org.junit.After;
import org.junit.Test;

import pridevio.AdvertManager;
import pridevio.PridevioMIDlet;
import unnamed.MessageDialog;
import unnamed.SplashScreen;
import unnamed.TextEditScreen;

/** Jobs 12 and 13: the advert's actions, expiry and a new advert from the portal. */
public class AdvertTest {

    @After
    public void stopPortal() {
        new PortalTest().stopPortal();
    }

    static void state(final Object splash, final int state) throws Exception {
        waitFor("splash state " + state, 8, new Condition() {
            public boolean holds() throws Exception {
                return ((Byte) field(splash, "state")).byteValue() == state;
            }
        });
    }

    @Test
    public void theAdvertsActionIsDoneAndCounted() throws Exception {
        if (inNewJvms(this, "theAdvertsActionIsDoneAndCounted", 1)) return;
        listen();
        startWithPortal();
        Object splash = toAdvertScene();
        // the bundled advert sends a text message
        key(-7); // the wait screen shows until the message is sent
        waitFor("the text message", 3, new Condition() {
            public boolean holds() {
                return printed.toString().contains("sms to 500100200: rer reklama");
            }
        });
        waitShown(SplashScreen.class, 3);
        assertSame(splash, layers("video").get(0));
        assertEquals((byte) 1, field(splash, "state")); // the countdown goes on
        assertEquals(1, PridevioMIDlet.actionsCount);
        // an advert of type 3 opens its page (type 1, a call, comes from the portal: see below)
        PridevioMIDlet.actionType = 3;
        PridevioMIDlet.advertisementWWW = "http://localhost/rer";
        key(-7);
        waitFor("the page", 2, new Condition() {
            public boolean holds() {
                return platformRequests.indexOf("http://localhost/rer") >= 0;
            }
        });
        assertEquals(2, PridevioMIDlet.actionsCount);
        state(splash, 2);
    }

    @Test
    public void theFourthStartOffersANewAdvertFromThePortal() throws Exception {
        if (System.getProperty("rer.run") == null) {
            PortalTest.portal("1", "500300400");
        }
        if (inNewJvms(this, "theFourthStartOffersANewAdvertFromThePortal", 6)) {
            String said = PortalTest.console.toString("UTF-8");
            assertTrue(said, said.contains("POST /advert {login=jan------------, password=adg------------, "
                    + "gamecode=rer, res=240x320, campainid=1, actionscount=1, gameparam=rer} -> 200 "));
            assertTrue(said, said.contains("GET /advert.png {} -> 200"));
            return;
        }
        listen();
        startWithPortal();
        if (run() < 4) {
            assertEquals(0, PridevioMIDlet.evalid);
            Object splash = toAdvertScene();
            if (run() == 1) { // an action to report with the next advert request, kept on quitting
                key(-7);
                waitShown(SplashScreen.class, 3);
                state(splash, 2);
                PridevioMIDlet.finishApplication();
            }
            return;
        }
        if (run() == 6) { // the new advert, counted anew
            assertEquals(0, PridevioMIDlet.evalid);
            Object splash = toAdvertScene();
            assertEquals(24, ((javax.microedition.lcdui.Image) field(splash, "sceneImage")).getWidth());
            return;
        }
        assertEquals(1, PridevioMIDlet.evalid);
        waitShown(MessageDialog.class, 3);
        assertSame(PridevioMIDlet.STR_BUFF_EXPIRED, field(layers("video").get(0), "message"));
        if (run() == 4) { // no ends the program
            key(-7);
            waitForTheEnd(3);
            return;
        }
        key(-6);
        waitShown(TextEditScreen.class, 2);
        type("5266"); // jan
        key(-6);
        type("2344"); // adh: wrong
        key(-6);
        PortalTest.waitMessage(PridevioMIDlet.STR_BUFF_INFO_WRONG_PASSWORD);
        key(-7); // leaves the message for the question again
        waitShown(MessageDialog.class, 2);
        key(-6);
        waitShown(TextEditScreen.class, 2);
        key(-6); // the login is kept
        type("234"); // adg
        key(-6); // the wait screen, until the portal has validated them and sent the advert
        waitShown(SplashScreen.class, 10);
        assertEquals(3, AdvertManager.adsRemaining);
        assertEquals("7", PridevioMIDlet.advertisementID);
        assertNotNull(record("AdvertImage"));
        Object splash = toAdvertScene();
        assertEquals(24, ((javax.microedition.lcdui.Image) field(splash, "sceneImage")).getWidth());
        key(-7); // the portal's advert asks for a call
        waitFor("the call", 2, new Condition() {
            public boolean holds() {
                return platformRequests.indexOf("tel:500300400") >= 0;
            }
        });
        assertEquals(2, PridevioMIDlet.actionsCount);
    }
}
