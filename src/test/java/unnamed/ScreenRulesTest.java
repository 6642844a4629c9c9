/*
 * Tests the behaviour of individual screens without running the MIDlet. device() and loadResources
 * run once for the class. Each test builds a screen, calls start, setup or onEnter itself, feeds
 * it key codes and tick times, and reads private state through field. The tests cover the main
 * menu selector, the TextEditScreen letter entry, the login and password flow, and the highscore
 * table with its stored record.
 */
package unnamed;

import static org.junit.Assert.*;
import static rer.Phone.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import pridevio.PridevioMIDlet;

public class ScreenRulesTest {

    @BeforeClass
    public static void phone() throws Exception {
        device();
        PridevioMIDlet.loadResources();
    }

    /**
     * Unboxes any Number, so byte, short and int fields all compare as int.
     */
    static int integer(Object owner, String name) throws Exception {
        return ((Number) field(owner, name)).intValue();
    }

    @Test
    public void theMenuSelectorSlidesToItsCellAndIgnoresKeysOnTheWay() throws Exception {
        MainMenuScreen menu = new MainMenuScreen();
        menu.start(null);
        menu.setup(null);
        int[] targetX = (int[]) field(menu, "targetX");
        // -4 moves the selection right, and the -2 after it comes while inputLocked is set.
        menu.onKeyPressed(-4);
        menu.onKeyPressed(-2); // dropped: the selector is moving
        int x = integer(menu, "selectorX");
        // Ticks 20 ms at a time, at most 100 times, until the lock clears. selectorX may never
        // move back while it slides towards targetX[1].
        for (int i = 0; i < 100 && ((Boolean) field(menu, "inputLocked")).booleanValue(); i++) {
            menu.tick(20);
            assertTrue(integer(menu, "selectorX") >= x);
            x = integer(menu, "selectorX");
        }
        assertEquals(1, integer(menu, "selected"));
        assertEquals(targetX[1], x);
        // from the right column, right wraps to the left one at once
        menu.onKeyPressed(-4);
        menu.tick(20);
        assertEquals(0, integer(menu, "selected"));
        assertEquals(targetX[0], integer(menu, "selectorX"));
    }

    /**
     * The type byte goes to setup, and the buffer goes to onEnter. The screen edits that buffer in
     * place, so the tests read the caller's StringBuffer. Type 3 is used for nicknames and type 1
     * for the login.
     */
    static TextEditScreen edit(StringBuffer text, int type) {
        TextEditScreen edit = new TextEditScreen();
        edit.start(null);
        edit.setup(new Byte((byte) type));
        edit.onEnter(text);
        return edit;
    }

    @Test
    public void multiTapCyclesALetterUntilAnotherKeyOrASecondPasses() {
        // '-' marks an empty place, and the buffer's length fixes how many places there are.
        StringBuffer nick = new StringBuffer("-------");
        TextEditScreen edit = edit(nick, 3);
        for (int i = 0; i < 5; i++) {
            edit.onKeyPressed(50); // a b c 2 a
            edit.tick(100);
        }
        assertEquals("a------", nick.toString());
        // A different key closes the open a and starts the next place. Pressing 55 twice within
        // 100 ms gives p and then q.
        edit.onKeyPressed(55);
        edit.tick(100);
        edit.onKeyPressed(55);
        assertEquals("aq-----", nick.toString());
        // A pause of 1000 ms or more closes q, so the next 55 opens a new place with p.
        edit.tick(1000);
        edit.tick(10);
        edit.onKeyPressed(55); // a new letter after the pause
        edit.tick(10);
        // 57 gives w right away in the following place, because a different key needs no pause.
        edit.onKeyPressed(57);
        assertEquals("aqpw---", nick.toString());
        // Each -7 blanks the current letter and steps back one place: w goes first, then p.
        edit.onKeyPressed(-7); // erases and steps back
        edit.onKeyPressed(-7);
        assertEquals("aq-----", nick.toString());
    }

    @Test
    public void aCursorKeyClosesAnOpenLetterAndZeroIsNeverCycled() {
        StringBuffer nick = new StringBuffer("-------");
        TextEditScreen edit = edit(nick, 3);
        edit.onKeyPressed(50); // a, still open
        edit.tick(100);
        // After the cursor key, the next 50 writes a new a in place 1 instead of cycling the open
        // a to b.
        edit.onKeyPressed(-4); // closes it and moves on once
        edit.tick(100);
        edit.onKeyPressed(50);
        assertEquals("aa-----", nick.toString());
        StringBuffer other = new StringBuffer("-----");
        edit = edit(other, 3);
        edit.onKeyPressed(48); // an empty place
        edit.onKeyPressed(-1); // a, still open
        edit.tick(100);
        edit.onKeyPressed(48); // keeps the a and empties the next place: zero has no letters to cycle
        assertEquals("a----", other.toString());
    }

    @Test
    public void arrowsStepThroughLettersAndDigitsAndMoveTheCursor() {
        // Up and down run through a ring of a to z and then 0 to 9. From '-', up gives a and down
        // gives 9.
        StringBuffer nick = new StringBuffer("-z9-a0-");
        TextEditScreen edit = edit(nick, 3);
        edit.onKeyPressed(-1); // '-' up is a
        edit.onKeyPressed(-4);
        edit.onKeyPressed(-1); // z up is 0
        edit.onKeyPressed(-4);
        edit.onKeyPressed(-1); // 9 up is a
        edit.onKeyPressed(-4);
        edit.onKeyPressed(-2); // '-' down is 9
        edit.onKeyPressed(-4);
        edit.onKeyPressed(-2); // a down is 9
        edit.onKeyPressed(-4);
        edit.onKeyPressed(-2); // 0 down is z
        assertEquals("a0a99z-", nick.toString());
        // The cursor is on place 5, so this moves it to the last place, 6.
        edit.onKeyPressed(-4);
        edit.onKeyPressed(-4); // wraps to the first place
        edit.onKeyPressed(-3); // and back to the last
        // '-' in the last place goes up to a, which shows the cursor ended back on place 6.
        edit.onKeyPressed(-1);
        assertEquals("a0a99za", nick.toString());
    }

    @Test
    public void loginGoesOnToAClearedPasswordAndHoldingBackReturns() throws Exception {
        // Fresh buffers, with a password that has text in it, so the test can show the password
        // gets cleared.
        PridevioMIDlet.userLogin = new StringBuffer("ab-----");
        PridevioMIDlet.userPasswd = new StringBuffer("secret-");
        TextEditScreen edit = edit(PridevioMIDlet.userLogin, 1);
        // -6 on the login switches this same screen to the password buffer and blanks it to all
        // seven '-' places.
        edit.onKeyPressed(-6);
        assertEquals("-------", PridevioMIDlet.userPasswd.toString());
        // Key 3 twice gives d and then e. The -4 between the presses does not move the cursor.
        edit.onKeyPressed(51);
        edit.onKeyPressed(-4); // no cursor keys in a password
        edit.onKeyPressed(51);
        assertEquals("e------", PridevioMIDlet.userPasswd.toString());
        // Held for 1000 ms and then released, -7 only erases the e and stays on the password. Held
        // for 1500 ms, it goes back to the login, so the hold limit lies between the two.
        edit.onKeyPressed(-7);
        edit.tick(1000);
        edit.onKeyReleased(-7); // a short press only erases
        edit.tick(1000);
        // Identity shows which buffer the screen is editing.
        assertSame(PridevioMIDlet.userPasswd, field(edit, "text"));
        edit.onKeyPressed(-7);
        edit.tick(1500);
        assertSame(PridevioMIDlet.userLogin, field(edit, "text"));
        assertFalse(((Boolean) field(edit, "passwordMode")).booleanValue());
    }

    @Test
    public void aScoreEntersAboveEqualOnesAndTheTableIsKept() throws Exception {
        int[] points = {50, 30, 10, 7, 5, 3, 1};
        // The MIDlet uses this same array, so the assertions on points see the in-place shifts.
        PridevioMIDlet.highscoresPoints = points;
        PridevioMIDlet.highscoresNames = new StringBuffer[7];
        for (int i = 0; i < 7; i++) {
            PridevioMIDlet.highscoresNames[i] = new StringBuffer("old" + i + "---");
        }
        // 0 is below the lowest entry, 1, so nothing changes.
        PridevioMIDlet.updateHighscores(new StringBuffer("new----"), 0); // below the lowest
        assertEquals(1, points[6]);
        // A tie with the lowest entry takes its place, pushing old6 out.
        PridevioMIDlet.updateHighscores(new StringBuffer("tie----"), 1); // ties the lowest
        assertEquals("tie----", PridevioMIDlet.highscoresNames[6].toString());
        // 30 goes in above the existing 30 at index 1. 30, 10, 7, 5 and 3 shift down one place,
        // and the lowest entry, tie's 1, drops off.
        PridevioMIDlet.updateHighscores(new StringBuffer("abc----"), 30);
        assertArrayEquals(new int[] {50, 30, 30, 10, 7, 5, 3}, points);
        assertEquals("abc----", PridevioMIDlet.highscoresNames[1].toString());
        assertEquals("old1---", PridevioMIDlet.highscoresNames[2].toString());
        // Each row is rank, a dot, the name, and the score right-aligned in seven characters, as "
        // 50" shows.
        assertTrue(PridevioMIDlet.highscoresText.toString().startsWith(
                "1.old0---     50\n2.abc----     30\n3.old1---     30\n"));
        PridevioMIDlet.updateHighscores(new StringBuffer("big----"), 123456);
        assertTrue(PridevioMIDlet.highscoresText.toString().startsWith("1.big---- 123456\n"));
        // The Highscores record holds name and score pairs as writeUTF and writeInt, in table
        // order starting with the new top entry.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record("Highscores")));
        assertEquals("big----", in.readUTF());
        assertEquals(123456, in.readInt());
        assertEquals("old0---", in.readUTF());
    }
}
