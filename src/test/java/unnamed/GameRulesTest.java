package unnamed;

import static org.junit.Assert.*;
import static rer.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameRulesTest {

    static TorpedoGame game;

    @BeforeClass
    public static void phone() throws Exception {
        device();
        selmelix.JMMidlet12.randomizer = new java.util.Random(1); // the MIDlet's, made in its constructor
        game = new TorpedoGame(); // the message system's listener
        game.start();
        game.state = 0; // playing
    }

    static void steps(HareAnimation hare, int n) {
        for (int i = 0; i < n; i++) {
            hare.update(50);
        }
    }

    @Test
    public void theHareStepsTowardsTheKeyedCellAtItsPace() {
        HareAnimation hare = new HareAnimation();
        hare.load();
        hare.onKey(49);
        hare.update(40);
        assertEquals(4, hare.getFrameState()); // not yet 50 ms
        hare.update(40);
        assertEquals(5, hare.getFrameState());
        steps(hare, 3);
        assertEquals(0, hare.getFrameState()); // and stays
        hare.onKey(-3); // left: the lower left cell, by way of 5 and 7
        steps(hare, 1);
        assertEquals(5, hare.getFrameState());
        steps(hare, 2);
        assertEquals(2, hare.getFrameState());
        hare.onKey(-1); // up after left: the upper left cell
        steps(hare, 1);
        assertEquals(7, hare.getFrameState());
        hare.onKey(-4);
        hare.onKey(-1); // up after right: the upper right cell, by way of 4 and 6
        steps(hare, 3);
        assertEquals(1, hare.getFrameState());
        hare.setDelayIndex(5); // 15 ms a step
        hare.setFinalState();
        hare.update(15);
        hare.update(15);
        assertEquals(4, hare.getFrameState());
    }

    /** Launches an egg of a kind down a cell, with the hare in a cell, until it lands. */
    static void roll(int kind, int cell, int hareCell) {
        game.hare.frameState = (byte) hareCell;
        Torpedo egg = game.eggs[0];
        egg.launch((byte) kind, (byte) cell);
        for (int i = 0; i < 200 && egg.state != 0; i++) {
            egg.update(40);
        }
        assertEquals(0, egg.state);
    }

    @Test
    public void anEggIsCaughtOnlyInTheHaresCell() {
        game.hud.loadAssets();
        game.hud.lives = 100;
        for (int cell = 0; cell < 4; cell++) {
            roll(0, cell, cell);
            assertEquals(cell + 1, game.getScore());
            roll(0, cell, (cell + 1) % 4);
            roll(0, cell, 4); // the middle catches nothing
            assertEquals(100 - 2 * (cell + 1), game.hud.lives);
        }
        game.hud.loadAssets();
        roll(4, 2, 3); // a kind 4 egg costs no life when it falls
        assertEquals(7, game.hud.lives);
        roll(2, 3, 3); // kind 2: a life
        roll(0, 1, 0);
        roll(2, 3, 3);
        assertEquals(7, game.hud.lives);
        assertEquals(2, game.hud.bonusLevel);
        roll(1, 0, 0); // kind 1: 1000 more
        assertEquals(1003, game.getScore());
        roll(3, 1, 1); // kind 3: a boost
        assertTrue(game.boosted);
    }

    @Test
    public void combosRaiseTheMultiplierAndALostLifeEndsThem() {
        ScoreHud hud = game.hud;
        hud.loadAssets();
        for (int i = 0; i < 9; i++) {
            hud.addScore(5);
        }
        assertEquals(45, hud.score);
        hud.addScore(5); // the tenth hit is scored at x2
        assertEquals(55, hud.score);
        assertEquals(0, hud.comboLevel);
        for (int i = 0; i < 40; i++) {
            hud.addScore(1);
        }
        assertEquals(6, hud.multiplier);
        assertEquals(1, hud.comboLevel);
        hud.halveMultiplier();
        assertEquals(3, hud.multiplier);
        hud.adjustScore(-10000);
        assertEquals(0, hud.score);
        hud.setBonusLevel(3);
        hud.update(2000);
        assertEquals(3, hud.bonusLevel);
        hud.update(1);
        assertEquals(-1, hud.bonusLevel);
        hud.loseLife();
        assertEquals(1, hud.multiplier);
        assertEquals(0, hud.comboCount);
        hud.gainLife();
        hud.gainLife();
        assertEquals(7, hud.lives);
        for (int i = 0; i < 6; i++) {
            hud.loseLife();
        }
        assertEquals(0, game.state);
        hud.loseLife(); // the last one ends the game
        assertEquals(1, game.state);
        game.state = 0;
    }

    @Test
    public void theBackgroundFollowsTheCatchCount() {
        BackgroundScene scene = new BackgroundScene();
        scene.init(240, 320);
        int[] counts = {79, 80, 189, 190, 300, 449, 450, 10};
        int[] levels = {0, 1, 1, 2, 3, 3, 4, 0};
        for (int i = 0; i < counts.length; i++) {
            scene.updateLevel(counts[i]);
            assertEquals(levels[i], scene.level);
            assertEquals(levels[i], scene.mountainLayer.paletteIndex);
        }
        scene.updateLevel(450);
        assertEquals(2, scene.skyLayer.backgroundIndex);
        assertEquals(2, scene.cloudLayer.cloudType);
        scene.mountainLayer.update(101); // the last level flashes
        assertEquals(1, scene.mountainLayer.flashIndex);
    }
}
