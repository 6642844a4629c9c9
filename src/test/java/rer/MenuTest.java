/*
 * Checks the main menu's 2x2 grid movement, each screen it opens and the exit question, then help
 * scrolling, high scores kept across two starts and the music volume kept in the Music record
 * store. move() waits both for the selected cell and for inputLocked to clear, so the next key is
 * not sent while the menu's input is locked.
 */
package rer;

import static org.junit.Assert.*;
import static rer.Phone.*;

import org.junit.Test;

import pridevio.PridevioMIDlet;
import unnamed.MainMenuScreen;
import unnamed.MainMenuScreen2;
import unnamed.MessageDialog;
import unnamed.SplashScreen;
import unnamed.TextLayer;
import unnamed.TorpedoGame;

/** Jobs 3 and 8 to 11: the menu and the screens it opens, and quitting. */
public class MenuTest {

    /** Presses a key in the menu and waits until the selector rests on the cell expected. */
    static void move(final MainMenuScreen menu, int key, final int cell) throws Exception {
        key(key);
        waitFor("cell " + cell, 3, new Condition() {
            public boolean holds() throws Exception {
                return ((Byte) field(menu, "selected")).byteValue() == cell
                        && !((Boolean) field(menu, "inputLocked")).booleanValue();
            }
        });
    }

    /** Leaves a screen with the right soft key back to the menu. */
    static void back() throws Exception {
        key(-7);
        waitShown(MainMenuScreen.class, 2);
    }

    @Test
    public void menuMovesAndOpensEachCell() throws Exception {
        if (inNewJvms(this, "menuMovesAndOpensEachCell", 1)) return;
        MainMenuScreen menu = toMenu();
        // the arrows move the selector around the 2x2 grid, 2/4/6/8 also wrap around its edges
        move(menu, -4, 1);
        move(menu, -2, 3);
        move(menu, -3, 2);
        move(menu, -1, 0);
        move(menu, 52, 1);
        move(menu, 50, 3);
        move(menu, 54, 2);
        move(menu, 56, 0);
        move(menu, -4, 1);
        // Cell 1 opens help; key 5 and the left soft key also select, as cells 3 and 2 show.
        key(-5);
        waitShown(TextLayer.class, 2);
        assertSame(PridevioMIDlet.helpText, field(layers("video").get(0), "text"));
        back();
        move(menu, -2, 3);
        key(53);
        waitShown(TextLayer.class, 2);
        assertSame(PridevioMIDlet.highscoresText, field(layers("video").get(0), "text"));
        back();
        move(menu, -3, 2);
        key(-6);
        waitShown(MainMenuScreen2.class, 2);
        back();
        // The right soft key in the menu asks to exit; pressing it again declines and returns to
        // the menu.
        key(-7);
        waitShown(MessageDialog.class, 2);
        assertSame(PridevioMIDlet.STR_BUFF_EXIT, field(layers("video").get(0), "message"));
        key(-7);
        waitShown(MainMenuScreen.class, 2);
        move(menu, -1, 0);
        key(-5);
        waitShown(TorpedoGame.class, 2);
    }

    @Test
    public void helpScrollsAndShowsTheVersion() throws Exception {
        if (inNewJvms(this, "helpScrollsAndShowsTheVersion", 1)) return;
        MainMenuScreen menu = toMenu();
        move(menu, -4, 1);
        key(-5);
        waitShown(TextLayer.class, 2);
        TextLayer help = (TextLayer) layers("video").get(0);
        assertTrue(PridevioMIDlet.helpText.toString().endsWith("\n\nv1.0"));
        // Each down adds one scroll line and each up takes one off, stopping at 0: down, down, up
        // leaves 1.
        key(-2);
        key(-2);
        key(-1);
        assertEquals(1, field(help, "scrollLine"));
        key(-1);
        key(-1);
        assertEquals(0, field(help, "scrollLine"));
        back();
    }

    @Test
    public void highScoresAreKeptAcrossStarts() throws Exception {
        // Run 1 enters a nickname and a 5-point score; run 2 checks the record survived the
        // restart.
        if (inNewJvms(this, "highScoresAreKeptAcrossStarts", 2)) return;
        MainMenuScreen menu = toMenu();
        if (run() == 1) {
            GameTest.playUntilNicknameEntry(5);
            // One press of 2 gives the letter a, padded to "a------".
            key(50);
            key(-6);
            waitShown(MessageDialog.class, 2);
            key(-7);
            waitShown(MainMenuScreen.class, 2);
        } else {
            assertEquals("a------", PridevioMIDlet.highscoresNames[0].toString());
            assertEquals(5, PridevioMIDlet.highscoresPoints[0]);
            move(menu, -3, 1);
            move(menu, -2, 3);
            key(-5);
            waitShown(TextLayer.class, 2);
            String table = field(layers("video").get(0), "text").toString();
            assertTrue(table, table.startsWith("1.a------      5\n2.-------      0\n"));
            // holding the right soft key leaves the nickname entry, and the table stays
            back();
            move(menu, -3, 2);
            move(menu, -1, 0);
            GameTest.playUntilNicknameEntry(9);
            press(-7);
            Thread.sleep(1700);
            release(-7);
            waitShown(MainMenuScreen.class, 2);
            // Second place stays 0, so the 9-point game was not entered.
            assertEquals(0, PridevioMIDlet.highscoresPoints[1]);
        }
    }

    @Test
    public void musicScreenVolumeIsKeptWhenQuitting() throws Exception {
        if (inNewJvms(this, "musicScreenVolumeIsKeptWhenQuitting", 2)) return;
        if (run() == 2) {
            toMusicQuestion();
            assertEquals(2, PridevioMIDlet.musicVolume);
            return;
        }
        toMusicQuestion();
        key(-6);
        waitShown(MainMenuScreen.class, 2);
        MainMenuScreen menu = (MainMenuScreen) layers("video").get(0);
        // Up from cell 0 lands on cell 2, the music screen.
        move(menu, -1, 2);
        key(-5);
        waitShown(MainMenuScreen2.class, 2);
        assertEquals(3, PridevioMIDlet.musicVolume);
        musicPlays();
        // Volume starts at 3 and each down lowers it by one; at 1 another down switches the music
        // off, and up brings it back before raising it to 2.
        key(-2);
        key(-2);
        assertEquals(1, PridevioMIDlet.musicVolume);
        key(-2);
        assertFalse(PridevioMIDlet.musicOn);
        key(-1);
        musicPlays();
        key(-1);
        assertEquals(2, PridevioMIDlet.musicVolume);
        // '#' switches the music off and on, here and anywhere
        key(35);
        assertFalse(PridevioMIDlet.musicOn);
        key(35);
        musicPlays();
        back();
        key(-7);
        waitShown(MessageDialog.class, 2);
        // Confirming the exit shows the splash's advert countdown before the program ends and
        // writes the volume as one byte.
        key(-6);
        waitShown(SplashScreen.class, 2);
        assertEquals((byte) 1, field(layers("video").get(0), "state")); // the advert countdown
        waitForTheEnd(12);
        assertArrayEquals(new byte[] {2}, record("Music"));
    }
}
