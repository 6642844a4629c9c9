/*
 * Runs one round of the game. tick turns elapsed milliseconds into fixed 40 ms update steps.
 * update first plays a five-second countdown, then launches eggs from a pool of 64 into a lane
 * picked by rand(4), shortening the spawn delays as catches add up. onEvent turns actions 0 to 2
 * into score, life and game-over changes, and key presses light the on-screen keys and go to the
 * hare. state moves from 2 (countdown) to 0 (play) to 1 (game over), which tick answers by handing
 * the score to the nickname entry layers. start or resume must run before paint, since they load
 * the images paint draws.
 */
package unnamed;

import pridevio.PridevioMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selmelix.LayerSystem;
import selmelix.ServiceLocator;
import rer.RERMIDlet;

/**
 * The game, as one video, logic and input layer. The logic layer's setup argument "Continue"
 * resumes the game; any other starts a new one.
 */
public final class TorpedoGame implements Screen, ScreenLogic, KeyListener {
    /**
     * How much sameLaneDelay and otherLaneDelay shrink at each step, indexed by level.
     */
    private static final int [] shortIntervalSteps = { 100, 70, 40, 30, 15, 5  };
    private static final int [] longIntervalSteps  = { 370, 290, 160, 85, 30, 10  };
    private static final int [] keyX = {  0, 222, 0, 222 };
    private static final int [] keyY = {   RERMIDlet.screenHeight - 205,   RERMIDlet.screenHeight - 205,   RERMIDlet.screenHeight - 125,   RERMIDlet.screenHeight - 125 };
    private Image backImage;
    private Animation pauseImage = null;
    private Animation keysImage;
    public int state;
    public  BackgroundScene  background;
    public  HareAnimation hare;
    private ScrollingStrip chutes;
    public  Enemies enemies;
    public  ScoreHud hud;
    public  Torpedo[] eggs;
    /**
     * 1 while the matching key is held; paint then draws that key's pressed frame.
     */
    public  byte[] keyPressed = new byte[4];
    public  byte currentLane;
    public  byte nextEggKind;
    public  int spawnTimer;
    public  int sameLaneDelay;
    public  int otherLaneDelay;
    public  int lastLane;
    private int[] kindRolls = { 0, 12, 1, 15, 23, 20 };
    /**
     * Ranges from 0 to 5; static, so every TorpedoGame shares it.
     */
    public static int level;
    public int unusedCounter;
    /**
     * While boosted the spawn lane stays fixed; boostTimer counts up to the boost's end at 5000
     * ms.
     */
    public boolean boosted;
    public int boostTimer;
    private int elapsedTime;
    // milliseconds not yet spent on 40 ms update steps
    private int pendingTime;
    // the catch count at which the delays last shrank
    private int stepCatches;

    /**
     * Builds the parts and the 64-egg pool once and adds this object to the message system's
     * listeners; the images wait for start or resume.
     */
    public TorpedoGame() {
        background = new BackgroundScene();
        hare = new HareAnimation();
        chutes = new ScrollingStrip();
        enemies = new Enemies();
        hud = new ScoreHud();
        eggs = new Torpedo[64];
        for (short index=0; index < eggs.length; index++) {
            eggs[index] = new Torpedo();
        }
        ServiceLocator.getMessageSystem().addListener(this);
    }

    public final void setup(Object param) {
        if ("Continue".equals(param)) {
            resume();
        } else {
            start();
        }
    }

    public final void start(Object param) {
    }

    public final void onEnter(Object param) {
    }

    public final void teardown() {
    }

    public final void tick(int dt) {
        // Returning before any time is banked means a paused game resumes where it stopped rather
        // than catching up.
        if (PridevioMIDlet.gamePaused) {
            return;
        }
        // The canvas loop runs faster than 25 frames a second, so update runs once for each whole
        // 40 ms that has passed.
        pendingTime += dt;
        while (pendingTime >= 40) {
            pendingTime -= 40;
            update(40);
        }
        // game over: the nickname entry takes the score
        if (getState() == 1) {
            // The saved game is deleted and the score copied before the game layers are hidden.
            // The text-edit layers then get command 1, with the nickname and a Byte 3.
            PridevioMIDlet.gameOn = false;
            PridevioMIDlet.deleteStateFromRMS();
            PridevioMIDlet.currentScore = getScore();
            LayerSystem ls = ServiceLocator.getLayerSystem();
            hideGameLayers(ls);
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerTextEditVideo);
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerTextEditInput, PridevioMIDlet.userNick);
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerTextEditLogic, new Byte((byte) 3));
        }
    }

    private static void hideGameLayers(LayerSystem ls) {
        ls.postCommand((byte) 2, PridevioMIDlet.idLayerNewGameVideo);
        ls.postCommand((byte) 2, PridevioMIDlet.idLayerNewGameInput);
        ls.postCommand((byte) 2, PridevioMIDlet.idLayerNewGameLogic);
    }

    /**
     * Loads the parts and any image not already held, and resets each egg against the hare. It
     * then sets up a fresh round: a random lane, delays of 700 and 2000 ms, a first spawn after
     * 1000 ms, and level 0.
     */
    public final void start() {
        background.init(PridevioMIDlet.SCREEN_WIDTH,   RERMIDlet.screenHeight);
        hare.load();
        chutes.load(PridevioMIDlet.SCREEN_WIDTH);
        enemies.init(PridevioMIDlet.SCREEN_WIDTH);
        hud.loadAssets();
        for (short index=0; index < eggs.length; index++) {
            eggs[index].enter(hare);
        }
        try {
            if (backImage == null) {
                backImage = Image.createImage("/back.png");
            }
            if (pauseImage == null) {
                pauseImage = new Animation("/pauza-2-1.png");
            }
            if (keysImage == null) {
                keysImage = new Animation("/klawisze-4-2.png");
            }
        } catch (IOException ex) {
            // A failed image load is printed and setup carries on.
            ex.printStackTrace();
        }
        state = 2;
        currentLane = (byte)   RERMIDlet.rand(4);
        nextEggKind = 0;
        sameLaneDelay = 700;
        otherLaneDelay = 2000;
        spawnTimer = 1000;
        level = 0;
        boosted = false;
        elapsedTime = 0;
        stepCatches = 0;
    }

    /**
     * Loads the same assets as start but leaves the lane, delays, spawn timer, level and boost as
     * they were; only the countdown restarts.
     */
    public final void resume() {
        background.init(PridevioMIDlet.SCREEN_WIDTH,   RERMIDlet.screenHeight);
        hare.load();
        chutes.load(PridevioMIDlet.SCREEN_WIDTH);
        enemies.init(PridevioMIDlet.SCREEN_WIDTH);
        hud.loadAssets();
        for (short index=0; index < eggs.length; index++) {
            eggs[index].enter(hare);
        }
        try {
            if (backImage == null) {
                backImage = Image.createImage("/back.png");
            }
            if (pauseImage == null) {
                pauseImage = new Animation("/pauza-2-1.png");
            }
            if (keysImage == null) {
                keysImage = new Animation("/klawisze-4-2.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        state = 2;
        elapsedTime = 0;
        stepCatches = 0;
    }

    /**
     * Dropping the images makes the next start or resume load them again.
     */
    public final void release() {
        background.release();
        hare.unload();
        chutes.unload();
        enemies.release();
        hud.unloadAssets();
        for (short index=0; index < eggs.length; index++) {
            eggs[index].release();
        }
        pauseImage = null;
        backImage = null;
        keysImage = null;
    }

    /**
     * Each call advances every timer by 40 ms; in state 2 only the countdown runs.
     */
    public final void update(int step) {
        // countdown shown before play starts
        if (state == 2) {
            elapsedTime += 40;
            hud.iconIndex = 5;
            // The lowest tier whose second has passed wins. So the icon shows 5 until 1000 ms, 4
            // from 1000, and so on down to 1 from 4000; after 5000 play begins and the icon is
            // hidden.
            int tier = 4;
            int multiplier = 1;
            while (tier > 0) {
                if (elapsedTime >= multiplier * 1000) {
                    hud.iconIndex = tier;
                }
                tier--;
                multiplier++;
            }
            if (elapsedTime > 5000) {
                state = 0;
                hud.iconIndex = -1;
            }
            return;
        }
        spawnTimer -= 40;
        if (boosted) {
            boostTimer += 40;
            if (boostTimer > 5000) {
                boosted = false;
                boostTimer = 0;
            }
        }
        if (spawnTimer <= 0) {
            // Only the first idle egg is launched; if all 64 are busy, nothing spawns but the
            // timer is still reset below.
            for (short index=0; index < eggs.length; index++) {
                if (eggs[index].getState() == 0) {
                    // The egg takes the lane and kind picked at the previous spawn; the next ones
                    // are picked below.
                    eggs[index].fall();
                    enemies.spawn(currentLane, eggs[index], nextEggKind);
                    break;
                }
            }
            lastLane = currentLane;
            if (!boosted) {
                currentLane = (byte) RERMIDlet.rand(4);
            }
            // While boosted the lane never changes, so each spawn waits only sameLaneDelay.
            if (currentLane == lastLane) {
                spawnTimer = sameLaneDelay;
            } else {
                spawnTimer = otherLaneDelay;
            }
            nextEggKind = 0;
            int rand =   RERMIDlet.rand(50);
            // Only entries 1 to 3 of kindRolls are read; each kind matches one rolled value (12,
            // 1 or 15), otherwise nextEggKind stays 0.
            for(byte kind=1; kind < 4; kind++) {
                if (kindRolls[kind] == rand) {
                    nextEggKind = kind;
                    break;
                }
            }
            // Once for each 40 catches, at the first spawn after them, both delays shrink by the
            // current level's step; at level 0, 700 becomes 600 and 2000 becomes 1630.
            if (hud.getCatchCount() % 40 == 0 && hud.getCatchCount() != stepCatches) {
                // Recording the count makes each multiple of 40 act only once, however many spawns
                // pass before the next catch. Because it starts at 0, zero catches never acts.
                stepCatches = hud.getCatchCount();
                sameLaneDelay -= shortIntervalSteps[level];
                otherLaneDelay -= longIntervalSteps[level];
                // Every 80 catches the level rises after this step's shrink, so level 0's step is
                // used twice: at 80 catches 600 becomes 500 and 1630 becomes 1260, and level 1's
                // step applies from 120. The level stops at 5.
                if (hud.getCatchCount() % 80 == 0) {
                    if (++level > 5) {
                        level = 5;
                    }
                    hare.setDelayIndex(level);
                    enemies.setTempoIndex(level);
                }
            }
        }
        // Nothing here moves during the countdown, since state 2 returns above.
        background.update(40);
        enemies.update(40);
        hare.update(40);
        hud.update(40);
        for (short index=0; index < eggs.length; index++) {
            eggs[index].update(40);
        }
    }

    /**
     * Clears the clip to black, then draws from back to front: scene, hare, front strip, enemies,
     * eggs, back strip, HUD, key icons and the pause button. In pause, the button shows frame 1
     * and back.png is drawn along the bottom.
     */
    public final void paint(Graphics graphic) {
        graphic.setColor(0);
        graphic.fillRect(0, 0, graphic.getClipWidth(), graphic.getClipHeight());
        graphic.translate(0, 0);
        graphic.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH,   RERMIDlet.screenHeight);
        background.paint(graphic);
        hare.paint(graphic);
        chutes.paintFront(graphic);
        enemies.paint(graphic);
        for (short index=0; index < eggs.length; index++) {
            eggs[index].paint(graphic);
        }
        chutes.paintBack(graphic);
        hud.paint(graphic);
        for (int index=0; index < keyY.length; index++) {
            // The key sheet is 4 columns by 2 rows, so pressed keys use row 1: key 2 held draws
            // frame 4 + 2 = 6.
            keysImage.drawFrame(graphic, keyX[index], keyY[index], (byte) ((keyPressed[index] << 2) + index));
        }
        if (!PridevioMIDlet.gamePaused) {
            pauseImage.drawFrame(graphic, PridevioMIDlet.SCREEN_WIDTH - pauseImage.getFrameWidth(),   RERMIDlet.screenHeight - pauseImage.getFrameHeight(), (byte) 0);
        } else {
            pauseImage.drawFrame(graphic, PridevioMIDlet.SCREEN_WIDTH - pauseImage.getFrameWidth(),   RERMIDlet.screenHeight - pauseImage.getFrameHeight(), (byte) 1);
            graphic.drawImage(backImage, 0,   RERMIDlet.screenHeight - backImage.getHeight(), 0);
        }
        graphic.translate(0, 0);
        graphic.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, PridevioMIDlet.SCREEN_HEIGHT);
    }

    public final void onKeyPressed(int key) {
        // The right soft key pauses and resumes; the left one leaves a paused game for the menu,
        // and gameOn stays set, so play then asks to continue.
        if (key == -7) {
            PridevioMIDlet.gamePaused = !PridevioMIDlet.gamePaused;
        } else if (key == -6 && PridevioMIDlet.gamePaused) {
            // The game is saved before its layers are hidden and the menu layers get command 1.
            PridevioMIDlet.midlet.saveStateToRMS();
            LayerSystem ls = ServiceLocator.getLayerSystem();
            hideGameLayers(ls);
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerMenuVideo);
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerMenuInput);
            ls.postCommand((byte) 1, PridevioMIDlet.idLayerMenuLogic);
        }
        // Keys 1, 3, 4 and 6 map to keyPressed entries 0 to 3.
        if (key == Canvas.KEY_NUM1) {
            keyPressed[0] = 1;
        } else if (key == Canvas.KEY_NUM3) {
            keyPressed[1] = 1;
        } else if (key == Canvas.KEY_NUM4) {
            keyPressed[2] = 1;
        } else if (key == Canvas.KEY_NUM6) {
            keyPressed[3] = 1;
        }
        // Every key, soft keys included, also reaches the hare.
        hare.onKey(key);
    }

    public final void onKeyReleased(int key) {
        if (key == Canvas.KEY_NUM1) {
            keyPressed[0] = 0;
        } else if (key == Canvas.KEY_NUM3) {
            keyPressed[1] = 0;
        } else if (key == Canvas.KEY_NUM4) {
            keyPressed[2] = 0;
        } else if (key == Canvas.KEY_NUM6) {
            keyPressed[3] = 0;
        }
    }

    /**
     * Acts only in play (state 0); events during the countdown or after game over are dropped.
     * Action 0 is a catch whose obj must be a Byte kind: 0 scores 1, 1 adds 1000 more, 2 also
     * gains a life, 3 also starts a boost, 4 calls addScore(0) and takes 1000 off, and 5 only
     * halves the multiplier. Kinds 1 to 3 also set the bonus level of the same number. Action 1
     * loses a life and action 2 ends the round.
     */
    public final void onEvent(int action, Object obj) {
        if (state == 0) {
            switch (action) {
                case 0:
                    background.updateLevel(hud.getCatchCount());
                    switch ((Byte) obj) {
                        case 0:
                            hud.addScore(1);
                            break;
                        case 1:
                            hud.addScore(1);
                            hud.adjustScore(1000);
                            hud.setBonusLevel(1);
                            break;
                        case 2:
                            hud.gainLife();
                            hud.addScore(1);
                            hud.setBonusLevel(2);
                            break;
                        case 3:
                            hud.addScore(1);
                            hud.setBonusLevel(3);
                            boosted = true;
                            break;
                        case 4:
                            hud.addScore(0);
                            hud.adjustScore(-1000);
                            break;
                        case 5:
                            hud.halveMultiplier();
                            break;
                        default:
                            break;
                    }
                    return;
                case 1:
                    hud.loseLife();
                    return;
                case 2:
                    // tick sees state 1 and hands the score on.
                    state = 1;
                    hare.setFinalState();
                default:
                    break;
            }
        }
    }

    public final int getState() {
        return state;
    }

    public final int getScore() {
        return hud.getScore();
    }
}
