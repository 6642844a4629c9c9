/*
 * Tests that a finished game sends its score to a local portal server, and that an unreachable
 * port ends in a message asking to check the phone. The portal() helper starts the server and
 * publishes its port in the rer.portal system property for the game to read. When inNewJvms
 * returns true, a test only checks what the server printed into console and returns. Otherwise the
 * body drives the game with key presses through the login and password editors.
 */
package rer;

import static org.junit.Assert.*;
import static rer.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import portal.Portal;
import pridevio.PridevioMIDlet;
import unnamed.MainMenuScreen;
import unnamed.MessageDialog;
import unnamed.ServerScreen;
import unnamed.TextEditScreen;

/** Job 7: sending the score to the portal. */
public class PortalTest {

    /**
     * Collects everything the portal prints; the first test reads it back as UTF-8 to check the
     * login and score requests.
     */
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * The server of the current test, stopped and cleared after each test by stopPortal.
     */
    static Portal portal;

    /** Starts the portal stand-in on a free loopback port, for the runs to come. */
    static void portal(String type, String to) throws Exception {
        Map<String, String> options = new HashMap<String, String>();
        // Port 0 lets the server pick a free port. "adg" is the password the first test types as
        // the right one, so typing "adh" fails.
        String[] pairs = {"port", "0", "login", "jan", "password", "adg", "advert-id", "7",
            "advert-type", type, "advert-to", to, "advert-text", "",
            "advert-image", new File("src/test/resources/portal.png").getPath(), "score-key", "rer-score-key-16"};
        // Walks the flat array two at a time as key and value, so the array must have an even
        // length.
        for (int i = 0; i < pairs.length; i += 2) {
            options.put(pairs[i], pairs[i + 1]);
        }
        // Autoflush is on, so each printed line reaches the buffer at once.
        portal = new Portal(options, new PrintStream(console, true));
        // start() returns the port in use, and that port becomes the rer.portal value.
        System.setProperty("rer.portal", String.valueOf(portal.start()));
    }

    @After
    public void stopPortal() {
        // The second test never starts a server, so portal can still be null here.
        if (portal != null) {
            portal.stop();
            portal = null;
        }
    }

    /**
     * Reads the message field of the topmost video layer, index 0.
     */
    static Object shownMessage() throws Exception {
        return field(layers("video").get(0), "message");
    }

    static void waitMessage(final StringBuffer message) throws Exception {
        waitFor("a message", 10, new Condition() {
            public boolean holds() throws Exception {
                // Identity, not text: the game shows the MIDlet's own StringBuffer constants, so
                // == tells exactly which message is up.
                return top(ServerScreen.class) && shownMessage() == message;
            }
        });
    }

    /** From a game over, yes to sending the score, up to the login entry. */
    static void toLogin() throws Exception {
        toMenu();
        // A game that ends with score 3, which the first test later expects in the score request.
        GameTest.playUntilNicknameEntry(3);
        // The first -6 leaves the nickname entry for the send question, and the second answers
        // yes.
        key(-6);
        waitShown(MessageDialog.class, 2);
        key(-6);
        waitShown(TextEditScreen.class, 2);
        assertSame(PridevioMIDlet.userLogin, field(layers("video").get(0), "text"));
    }

    @Test
    public void theScoreIsSentAfterTheLogin() throws Exception {
        if (System.getProperty("rer.run") == null) {
            portal("2", "500100200");
        }
        // The branch below only inspects the log. The rest of the method is the played part.
        if (inNewJvms(this, "theScoreIsSentAfterTheLogin", 1)) {
            String said = console.toString("UTF-8");
            assertTrue(said, said.contains("POST /login {login=jan------------, password=adh------------} -> 200 1"));
            // The h value is AdvertManager.hashKey of "rer" plus the score, here "rer3". The crc
            // value is not checked.
            assertTrue(said, said.contains("score: nick=jan------------&score=3&h=" + pridevio.AdvertManager.hashKey("rer3") + "&crc="));
            return;
        }
        toLogin();
        type("5266"); // jan
        key(-6);
        type("2344"); // adh: wrong
        key(-6);
        waitShown(ServerScreen.class, 2);
        waitMessage(PridevioMIDlet.STR_BUFF_INFO_WRONG_PASSWORD);
        key(-6);
        waitShown(TextEditScreen.class, 2);
        // This -6 goes on from the login editor to the password editor before the right password
        // is typed.
        key(-6);
        type("234"); // adg
        key(-6);
        waitMessage(PridevioMIDlet.STR_BUFF_INFO_HIGHSCORES_SENT);
        key(-6);
        waitShown(MainMenuScreen.class, 2);
    }

    @Test
    public void withNoServerTheGameAsksToCheckThePhone() throws Exception {
        // Binds a free port and releases it at once, so the game is pointed at a port where
        // nothing listens.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("rer.portal", String.valueOf(closed.getLocalPort()));
        closed.close();
        if (inNewJvms(this, "withNoServerTheGameAsksToCheckThePhone", 1)) return;
        toLogin();
        key(-6);
        // Both presses go on from the login and password editors as they stand.
        key(-6);
        waitShown(ServerScreen.class, 2);
        waitMessage(PridevioMIDlet.STR_BUFF_CONN_CHECK);
        // -7 leaves the message and returns to the main menu.
        key(-7);
        waitShown(MainMenuScreen.class, 2);
    }
}
