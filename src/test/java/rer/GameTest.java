/*
 * Drives the game in MicroEmulator through Phone's helpers, each test in JVMs of its own. play()
 * and playUntilNicknameEntry, also used by MenuTest, open play from the menu; catches and misses
 * are injected as messages 0 and 1 on the message system instead of waiting for eggs. Assertions
 * read TorpedoGame's fields (state, hud, eggs, hare, level) and PridevioMIDlet's statics for
 * pause, music and high scores.
 */
package rer;

import static org.junit.Assert.*;
import static rer.Phone.*;

import org.junit.Test;

import pridevio.PridevioMIDlet;
import selmelix.ServiceLocator;
import unnamed.MainMenuScreen;
import unnamed.MessageDialog;
import unnamed.TextEditScreen;
import unnamed.Torpedo;
import unnamed.TorpedoGame;

/** Jobs 4, 5, 6 and 15: playing, pausing and leaving, game over, the phone's pause. */
public class GameTest {

    /** Opens play from the menu (on its first cell) and waits for the countdown to end. */
    static TorpedoGame play() throws Exception {
        key(-5);
        waitShown(TorpedoGame.class, 2);
        final TorpedoGame game = (TorpedoGame) layers("video").get(0);
        waitFor("play", 7, new Condition() {
            public boolean holds() {
                return game.state == 0;
            }
        });
        return game;
    }

    /** Plays, catches as many eggs as given and misses until the nickname entry opens. */
    static void playUntilNicknameEntry(int catches) throws Exception {
        play();
        // the messages that Torpedo sends for a catch and for a miss
        for (int i = 0; i < catches; i++) {
            // Message 0 with a byte 0 payload counts as one catch, one point each.
            ServiceLocator.getMessageSystem().dispatchMessage(0, new Byte((byte) 0));
        }
        // A new game has 7 lives, so seven misses end it and open the nickname entry.
        for (int i = 0; i < 7; i++) {
            ServiceLocator.getMessageSystem().dispatchMessage(1, null);
        }
        waitShown(TextEditScreen.class, 2);
    }

    static void paused(boolean expected) throws Exception {
        assertEquals(expected, PridevioMIDlet.gamePaused);
    }

    @Test
    public void playCatchesScoresAndMissesCostLives() throws Exception {
        if (inNewJvms(this, "playCatchesScoresAndMissesCostLives", 1)) return;
        toMenu();
        final TorpedoGame game = play();
        // Enough lives that eggs missed while steering cannot end the game.
        game.hud.lives = 100; // room to play on
        key(51);
        waitFor("the hare up right", 2, new Condition() {
            public boolean holds() {
                return game.hare.getFrameState() == 1;
            }
        });
        // steer the hare under the lowest egg in flight until one is caught
        final int[] keys = {49, 51, 52, 54};
        waitFor("a catch", 30, new Condition() {
            public boolean holds() throws Exception {
                Torpedo lowest = null;
                for (int i = 0; i < game.eggs.length; i++) {
                    Torpedo t = game.eggs[i];
                    // Eggs with a state above 1 are taken as in flight, a larger state as lower,
                    // so the hare goes under the egg nearest to landing.
                    if (t.state > 1 && (lowest == null || t.state > lowest.state)) {
                        lowest = t;
                    }
                }
                if (lowest != null) {
                    press(keys[lowest.cell]);
                }
                return game.getScore() > 0;
            }
        });
        // and let one fall
        key(49);
        waitFor("a miss", 30, new Condition() {
            public boolean holds() {
                return game.hud.lives < 100;
            }
        });
        // the level and the background change with the catches, at 80 of them
        assertEquals(0, TorpedoGame.level);
        // Catches are injected until the count reaches 80, where level 1 and a sameLaneDelay of
        // 600 must follow.
        while (game.hud.getCatchCount() < 80) {
            ServiceLocator.getMessageSystem().dispatchMessage(0, new Byte((byte) 0));
        }
        waitFor("level 1", 5, new Condition() {
            public boolean holds() {
                return TorpedoGame.level == 1;
            }
        });
        assertEquals(600, game.sameLaneDelay);
        // the background takes the count before the catch it comes with
        ServiceLocator.getMessageSystem().dispatchMessage(0, new Byte((byte) 0));
        assertEquals(1, game.background.level);
        assertEquals(1, game.background.mountainLayer.paletteIndex);
    }

    @Test
    public void pauseLeaveAndContinueAlsoAfterARestart() throws Exception {
        // Two runs share record stores: run 1 leaves a saved game, run 2 finds it.
        if (inNewJvms(this, "pauseLeaveAndContinueAlsoAfterARestart", 2)) return;
        toMenu();
        if (run() == 1) {
            TorpedoGame game = play();
            // Right soft key pauses, pressed again resumes; the third press pauses, and the left
            // soft key then leaves to the menu, which writes the GameOn record.
            key(-7);
            paused(true);
            key(-7);
            paused(false);
            key(-7);
            key(-6);
            waitShown(MainMenuScreen.class, 2);
            assertNotNull(record("GameOn"));
            // With a saved game, play asks the restart question; the left soft key continues the
            // same game, unpaused and still in its countdown.
            key(-5);
            waitShown(MessageDialog.class, 2);
            assertSame(PridevioMIDlet.STR_BUFF_RESTART, field(layers("video").get(0), "message"));
            key(-6);
            waitShown(TorpedoGame.class, 2);
            paused(false);
            assertEquals(2, game.state); // the countdown before play goes on
            key(-7);
            key(-6);
            waitShown(MainMenuScreen.class, 2);
        } else {
            // The saved game is known from the record at start; the right soft key chooses a new
            // game, which removes GameOn and starts with full lives.
            assertTrue(PridevioMIDlet.gameInRMS);
            key(-5);
            waitShown(MessageDialog.class, 2);
            assertSame(PridevioMIDlet.STR_BUFF_RESTART, field(layers("video").get(0), "message"));
            key(-7); // a new game
            waitShown(TorpedoGame.class, 2);
            assertNull(record("GameOn"));
            assertEquals(7, ((TorpedoGame) layers("video").get(0)).hud.lives);
        }
    }

    @Test
    public void gameOverTakesTheNicknameIntoTheHighScores() throws Exception {
        if (inNewJvms(this, "gameOverTakesTheNicknameIntoTheHighScores", 1)) return;
        toMenu();
        playUntilNicknameEntry(3);
        // The entry edits userNick in place, the same buffer, not a copy.
        assertFalse(PridevioMIDlet.gameOn);
        assertSame(PridevioMIDlet.userNick, field(layers("video").get(0), "text"));
        key(56); // t
        key(56); // u
        key(52); // g, moving on from u
        key(-7); // erases g
        key(-6);
        waitShown(MessageDialog.class, 2);
        assertSame(PridevioMIDlet.STR_BUFF_SCORE, field(layers("video").get(0), "message"));
        // The name is padded with dashes to 7 characters; the record holds it as UTF, then the
        // points as an int.
        assertEquals("u------", PridevioMIDlet.highscoresNames[0].toString());
        assertEquals(3, PridevioMIDlet.highscoresPoints[0]);
        java.io.DataInputStream in = new java.io.DataInputStream(
                new java.io.ByteArrayInputStream(record("Highscores")));
        assertEquals("u------", in.readUTF());
        assertEquals(3, in.readInt());
        key(-7);
        waitShown(MainMenuScreen.class, 2);
    }

    @Test
    public void thePhonesPauseStopsTheLoopAndTheMusic() throws Exception {
        if (inNewJvms(this, "thePhonesPauseStopsTheLoopAndTheMusic", 1)) return;
        toMusicQuestion();
        key(-6);
        waitShown(MainMenuScreen.class, 2);
        TorpedoGame game = play();
        musicPlays();
        // The phone's pause stops the canvas loop and music and pauses the game; 3 seconds with
        // unchanged lives show no play went on meanwhile.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        Object canvas = field(PridevioMIDlet.midlet, "canvas");
        assertTrue(((Boolean) field(canvas, "paused")).booleanValue());
        assertFalse(PridevioMIDlet.musicOn);
        paused(true);
        int score = game.getScore();
        int life = game.hud.lives;
        Thread.sleep(3000);
        assertEquals(life, game.hud.lives);
        // Resuming restarts the loop and music, but the game waits for the right soft key, with
        // the score as it was.
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        assertFalse(((Boolean) field(canvas, "paused")).booleanValue());
        musicPlays();
        paused(true); // until the player resumes the game
        key(-7);
        paused(false);
        assertEquals(score, game.getScore());
    }
}
