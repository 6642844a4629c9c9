/*
 * Keeps a player's score, lives, multiplier, combo and bonus state and draws them as a HUD strip
 * at the top of the screen. loadAssets must run before paint or addScore: it loads images and
 * fonts, resets the game counters and prepares the bonus animation and sparks. addScore feeds the
 * combo chain, where every tenth hit raises the multiplier and may raise the combo level with a
 * burst of sparks, while loseLife breaks the chain and reports game over through the message
 * system. update advances the bonus timeout and the sparks by elapsed milliseconds.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selmelix.ServiceLocator;
import rer.RERMIDlet;

public final class ScoreHud {
    /**
     * Combo level is the index of the first threshold above comboCount, or 5 past the last one: 60
     * hits give level 1, 400 give level 5.
     */
    private static final int[] comboThresholds = {50, 80, 150, 220, 300, 380};

    /**
     * One row of two frame indexes per bonus level, picked with bonusLevel - 1.
     */
    private static final byte[][] bonusFrames = {
            {2, 3},
            {0, 1},
            {4, 5},
    };

    private static final int[] bonusTimes = {300};           // frame time of the bonus animation
    private Image hudBackground;            // top strip image
    private int hudTop;                     // y position offset of HUD
    private Animation scoreFont;            // "score text" font
    private Animation digitFont;            // digit font
    private int marginX;
    private int marginY;
    private Image lifeIcon;                  // icon for each life
    private Image comboBackground;          // combo popup background image
    private Animation comboFont;
    private Animation comboLabel;           // combo level labels
    private int tileCount;          // how many hudbg tiles across screen
    // digit buffers
    private int[] scoreDigits = new int[7];
    private int[] levelDigits = new int[2];
    private int[] comboDigits = new int[4];
    public int score;
    public int lives;
    public int multiplier;
    public int catchCount;
    public int comboCount;
    public int comboLevel;
    public int bonusLevel;
    public int bonusTimer;
    private Animation bonusAnim;
    public int iconIndex;
    // Sparks for HUD text animations
    private Spark[] sparks;

    public ScoreHud() {
        // hudTop is the negated RERMIDlet.SCREEN_OFFSET_Y; every HUD y coordinate is measured from
        // it.
        hudTop = -RERMIDlet.SCREEN_OFFSET_Y;
        marginX = 3;
        marginY = 3;
        score = 0;
        lives = 7;
        multiplier = 1;
        catchCount = 0;
        comboCount = 0;
        comboLevel = 0;
        sparks = new Spark[20];

        for (int i = 0; i < sparks.length; i++) {
            sparks[i] = new Spark();
        }
    }

    /**
     * Each asset is created only while its field is null, so repeated calls reuse what is loaded;
     * the counters reset on every call.
     */
    public final void loadAssets() {
        try {
            if (hudBackground == null) {
                hudBackground = Image.createImage("/hudbg.png");
            }
            if (scoreFont == null) {
                scoreFont = new Animation("/txthud-1-3.png");
            }
            if (digitFont == null) {
                digitFont = new Animation("/hudfont-11-1.png");
            }
            if (lifeIcon == null) {
                lifeIcon = Image.createImage("/zycie.png");
            }
            if (comboBackground == null) {
                comboBackground = Image.createImage("/txtcombo.png");
            }
            if (comboFont == null) {
                comboFont = new Animation("/combofont-10-1.png");
            }
            if (comboLabel == null) {
                comboLabel = new Animation("/txt-1-6.png");
            }
            if (bonusAnim == null) {
                bonusAnim = new Animation("/txtbonusy-2-3.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // One extra tile covers the remainder: a 240-pixel screen with 50-pixel tiles needs 4 + 1
        // = 5 tiles.
        tileCount = RERMIDlet.SCREEN_WIDTH / hudBackground.getWidth() + 1;
        multiplier = 1;
        lives = 7;
        score = 0;
        catchCount = 0;
        comboCount = 0;
        // -1 means no combo label or bonus is shown; the constructor's comboLevel of 0 is replaced
        // here.
        comboLevel = -1;
        bonusLevel = -1;
        bonusAnim.setLoop((byte) 1);
        bonusAnim.setFrameTimes(bonusTimes, bonusFrames[0]);
        // -1 hides the centre icon; paint draws it only for 0 and above.
        iconIndex = -1;

        for (int i = 0; i < sparks.length; i++) {
            sparks[i].load();
        }
    }

    public final void unloadAssets() {
        hudBackground = null;
        lifeIcon = null;
        scoreFont = null;
        digitFont = null;
        comboBackground = null;
        comboFont = null;
        comboLabel = null;
        bonusAnim = null;

        for (int i = 0; i < sparks.length; i++) {
            Spark.unload();
        }
    }

    public final void update(int dt) {
        // A bonus stays on screen for just over 2000 ms, then -1 hides it.
        if (bonusLevel > 0) {
            bonusTimer += dt;
            if (bonusTimer > 2000) {
                bonusLevel = -1;
            }
        }

        for (int i = 0; i < sparks.length; i++) {
            sparks[i].update(dt);
        }
    }

    public final void paint(Graphics g) {
        // draw HUD background strip
        for (short i = 0; i < tileCount; i++) {
            g.drawImage(hudBackground, i * hudBackground.getWidth(), hudTop, 0);
        }

        // x of the centred score label, reused for the multiplier indicator below it.
        int scoreX = RERMIDlet.SCREEN_WIDTH / 2 - scoreFont.getFrameWidth() / 2;
        // draw "left" part of score text
        scoreFont.drawFrame(g, marginX, hudTop, (byte) 2);
        // draw "right" part of score text
        scoreFont.drawFrame(g, RERMIDlet.SCREEN_WIDTH - marginX - scoreFont.getFrameWidth(), hudTop, (byte) 1);
        // draw "center" of score
        scoreFont.drawFrame(g, scoreX, hudTop, (byte) 0);

        // find each score digit and its offset
        int partialScore = score;
        // Splits the score into seven decimal digits with leading zeros: 12345 gives 0, 0, 1, 2,
        // 3, 4, 5.
        scoreDigits[0] = partialScore / 1000000;
        partialScore -= scoreDigits[0] * 1000000;
        scoreDigits[1] = partialScore / 100000;
        partialScore -= scoreDigits[1] * 100000;
        scoreDigits[2] = partialScore / 10000;
        partialScore -= scoreDigits[2] * 10000;
        scoreDigits[3] = partialScore / 1000;
        partialScore -= scoreDigits[3] * 1000;
        scoreDigits[4] = partialScore / 100;
        partialScore -= scoreDigits[4] * 100;
        scoreDigits[5] = partialScore / 10;
        partialScore -= scoreDigits[5] * 10;
        scoreDigits[6] = partialScore;

        // draw each score digit
        for (int i = 0; i < 7; i++) {
            digitFont.drawFrame(g, marginX + digitFont.getFrameWidth() * i, hudTop + marginY + scoreFont.getFrameHeight(),
                    (byte) scoreDigits[i]);
        }

        // draw lives
        for (short i = 0; i < 7; i++) {
            if (lives > i) {
                // Life icons are placed from the right edge leftward, one icon width apart, up to
                // seven.
                g.drawImage(lifeIcon, RERMIDlet.SCREEN_WIDTH - lifeIcon.getWidth() * (i + 1) - marginX,
                        hudTop + marginY + scoreFont.getFrameHeight(), 0);
            }
        }

        // draw "level" multiplier indicator
        int partial = multiplier;
        // The multiplier shows as two digits, so 3 is drawn as 0 and 3 after the prefix glyph,
        // frame 10.
        levelDigits[0] = partial / 10;
        partial -= levelDigits[0] * 10;
        levelDigits[1] = partial;
        // draw the glyph before the multiplier digits
        digitFont.drawFrame(g, scoreX, hudTop + marginY + scoreFont.getFrameHeight(), (byte) 10);
        // draw digits of the level
        for (int i = 0; i < 2; i++) {
            digitFont.drawFrame(g, digitFont.getFrameWidth() * (1 + i) + scoreX,
                    hudTop + marginY + scoreFont.getFrameHeight(), (byte) levelDigits[i]);
        }

        // now draw combo multiplier text when active
        if (comboCount > 1) {
            // The combo text appears only from the second hit of a chain.
            partial = comboCount;
            // digits counts only the digits after leading zeros so the background and digits can
            // be centred as one block: 27 gives digits 0, 0, 2, 7 and a count of 2, so the block
            // is the background plus two digit widths.
            int digits = 0;
            boolean leadingZero = true;
            // find each combo digit
            comboDigits[0] = partial / 1000;
            if (comboDigits[0] != 0) {
                leadingZero = false;
                digits++;
            }
            partial -= comboDigits[0] * 1000;
            comboDigits[1] = partial / 100;
            if (!leadingZero || comboDigits[1] != 0) {
                leadingZero = false;
                digits++;
            }
            partial -= comboDigits[1] * 100;
            comboDigits[2] = partial / 10;
            if (!leadingZero || comboDigits[2] != 0) {
                leadingZero = false;
                digits++;
            }
            partial -= comboDigits[2] * 10;
            comboDigits[3] = partial;
            if (!leadingZero || comboDigits[3] != 0) {
                digits++;
            }

            int combosX = RERMIDlet.SCREEN_WIDTH / 2 - (comboBackground.getWidth() + digits * comboFont.getFrameWidth()) / 2;
            // combosY is the top of the digit row; the background is then drawn so its bottom
            // meets the bottom of that row.
            int combosY = hudTop + hudBackground.getHeight() + hudBackground.getHeight() / 6;
            // draw the combo board background
            g.drawImage(comboBackground, combosX, combosY + comboFont.getFrameHeight() - comboBackground.getHeight(), 0);

            leadingZero = true;
            int chars = 0;
            // draw each of the combo digits
            for (int i = 0; i < comboDigits.length; i++) {
                // Leading zeros are skipped again so each drawn digit lands right after the
                // previous one.
                if (comboDigits[i] != 0 || leadingZero != true) {
                    leadingZero = false;
                    comboFont.drawFrame(g, combosX + comboBackground.getWidth() + chars * comboFont.getFrameWidth(),
                            combosY, (byte) comboDigits[i]);
                    chars++;
                }
            }

            // draw "level" labels when multiplier > 1
            if (multiplier > 1) {
                int txtX = RERMIDlet.SCREEN_WIDTH / 2 - comboLabel.getFrameWidth() / 2;
                int txtY = hudTop + hudBackground.getHeight() + hudBackground.getHeight() / 4
                        + comboFont.getFrameHeight();
                comboLabel.drawFrame(g, txtX, txtY, (byte) comboLevel);
            }
        }

        // draw bonus text
        if (bonusLevel > 0) {
            int bonusX = RERMIDlet.SCREEN_WIDTH / 2 - bonusAnim.getFrameWidth() / 2;
            int bonusY = hudTop + hudBackground.getHeight() + hudBackground.getHeight() / 4
                    + comboFont.getFrameHeight() + comboLabel.getFrameHeight();
            // switch to the frames of the current bonus level
            if (bonusAnim.getFrameTimes() != bonusTimes
                    || bonusAnim.getFrameIndexes() != bonusFrames[bonusLevel - 1]) {
                // The arrays are compared by reference, so frames are re-set only when the
                // animation is not already using this level's row.
                bonusAnim.setFrameTimes(bonusTimes, bonusFrames[bonusLevel - 1]);
                bonusAnim.setLoop((byte) 1);
            }
            // paint the bonus text.
            bonusAnim.paintAt(g, bonusX, bonusY, bonusTimer);
        }

        // draw icon indicator
        if (iconIndex >= 0) {
            comboFont.drawFrame(g, RERMIDlet.SCREEN_WIDTH / 2 - comboFont.getFrameWidth() / 2, RERMIDlet.screenHeight / 2,
                    (byte) iconIndex);
        }

        for (int i = 0; i < sparks.length; i++) {
            sparks[i].paint(g);
        }
    }

    public final void addScore(int points) {
        // Negative points are ignored outright and do not extend the combo.
        if (points < 0) {
            return;
        }

        // catchCount counts every scoring hit and is reset only by loadAssets.
        catchCount++;
        comboCount++;
        // Only every tenth hit changes the multiplier and combo level; hits in between keep them.
        if (comboCount % 10 == 0) {
            multiplier++;
            // level up combo if reached the next threshold
            byte level = (byte) (comboThresholds.length - 1);
            int prevLevel = comboLevel;
            for (byte i = 0; i < comboThresholds.length; i++) {
                if (comboCount < comboThresholds[i]) {
                    level = i;
                    break;
                }
            }
            comboLevel = level;
            // Sparks fire only when the level rises, not when it stays at the last level.
            if (comboLevel > prevLevel) {
                // spawn sparks at combo text position
                int txtX = RERMIDlet.SCREEN_WIDTH / 2 - comboLabel.getFrameWidth() / 2;
                int txtY = hudTop + hudBackground.getHeight() + hudBackground.getHeight() / 4
                        + comboFont.getFrameHeight();

                for (int i = 0; i < sparks.length; i++) {
                    // Sparks are spread evenly across the label, each (labelWidth - sparkWidth) /
                    // 20 pixels right of the previous, with a random downward offset from
                    // RERMIDlet.rand.
                    int sparkX = txtX + ((comboLabel.getFrameWidth() - Spark.getWidth()) / sparks.length) * i;
                    int sparkY = txtY - Spark.getHeight() / 2 + RERMIDlet.rand(comboLabel.getFrameHeight() / 2);
                    sparks[i].start(sparkX, sparkY);
                }
            }
        }

        // Adds after any multiplier increase, so the tenth hit already earns the new rate: at 9
        // hits with multiplier 1, a 5-point tenth hit adds 2 * 5 = 10.
        score += multiplier * points;
    }

    public final void loseLife() {
        // Any lost life resets the combo chain. Lives can go below zero on further calls, and each
        // call at zero or below posts message 2 (game over) to the message system.
        lives--;
        comboCount = 0;
        comboLevel = -1;
        multiplier = 1;

        if (lives <= 0) {
            // no lives left
            ServiceLocator.getMessageSystem().dispatchMessage(2, null);
        }
    }

    public final void gainLife() {
        // Lives are capped at seven, the number of icons paint shows.
        if (lives < 7) {
            lives++;
        }
    }

    public final void halveMultiplier() {
        if (multiplier > 1) {
            // Integer halving never goes below 1: 3 becomes 1 and 5 becomes 2.
            multiplier /= 2;
        }
    }

    /**
     * Changes the score directly, without the multiplier or combo, and clamps it at zero.
     */
    public final void adjustScore(int amount) {
        score += amount;
        if (score < 0) {
            score = 0;
        }
    }

    public final int getScore() {
        return score;
    }

    public final int getCatchCount() {
        return catchCount;
    }

    /**
     * value must be 1 to 3, since it selects row value - 1 of bonusFrames; the timer restarts from
     * zero.
     */
    public final void setBonusLevel(int value) {
        bonusLevel = value;
        bonusTimer = 0;
        bonusAnim.setLoop((byte) 1);
        bonusAnim.setFrameTimes(bonusTimes, bonusFrames[bonusLevel - 1]);
    }
}
