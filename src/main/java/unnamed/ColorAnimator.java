/*
 * Fills a rectangle either with seven horizontal bands of one palette or, for palette index 4 and
 * above, with a single red that pulses through eight shades. setup fixes the area and palette,
 * update advances the animation by elapsed milliseconds and paint draws the current colors.
 * Palettes 2 and 3 also wait a random pause, then jump to white and fade back to their base colors
 * over 500 ms; palettes 0 and 1 stay still.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import rer.RERMIDlet;

public final class ColorAnimator {
    /**
     * Current band colors; update rewrites them for palettes 2 and 3, and setup leaves them
     * unchanged for palette 4.
     */
    public int[] colors = new int[7];
    private int originX;
    private int originY;
    private int areaWidth;
    private int areaHeight;
    private int stripHeight;
    private static final int[][] palettes = new int[][] {
            {0x79AFDF, 0x88BCEA, 0x8FC2EF, 0x9DCCF5, 0xAED8FD, 0xBDE0FF, 0xD0E9FF},
            {0x5382B2, 0x5D8CBB, 0x6291BF, 0x6C98C4, 0x77A1CA, 0x82A7CC, 0x8FAECC},
            {0x366191, 0x3D6898, 0x406B9C, 0x46719F, 0x4E77A5, 0x547CA6, 0x5D81A6},
            {0x1A3F70, 0x1D4475, 0x1E4678, 0x214A7B, 0x254E7F, 0x285180, 0x2C5480}
    };
    private static final int[] flashColors = new int[] {
            0x730000, 0x840000, 0x940000, 0xA20000, 0xAE0101, 0xA20000, 0x940000, 0x840000
    };
    public int fadeTimer = -1;
    public int pauseTimer;
    public int phaseTimer;
    public int flashIndex;
    public byte paletteIndex;

    public final void setup(byte paletteIndex, int originX, int originY, int width, int height) {
        this.areaHeight = height;
        this.areaWidth = width;
        this.originX = originX;
        this.originY = originY;
        this.paletteIndex = paletteIndex;
        if (this.paletteIndex != 4) {
            for (int i = 0; i < colors.length; i++) {
                colors[i] = palettes[this.paletteIndex][i];
            }
        }
        // Adding 1 lets seven bands cover the area despite integer division: a height of 100 gives
        // 15-pixel bands, 105 pixels in all.
        this.stripHeight = areaHeight / 7 + 1;
        this.flashIndex = 0;
        this.phaseTimer = 0;
    }

    public final void setPalette(byte paletteIndex) {
        this.paletteIndex = paletteIndex;
        if (this.paletteIndex != 4) {
            for (int i = 0; i < colors.length; i++) {
                colors[i] = palettes[this.paletteIndex][i];
            }
        }
        flashIndex = 0;
        phaseTimer = 0;
    }

    public final void paint(Graphics g) {
        if (paletteIndex >= 4) {
            g.setColor(flashColors[flashIndex]);
            g.fillRect(originX, originY, areaWidth, areaHeight);
        } else {
            for (int i = 0; i < 7; i++) {
                g.setColor(colors[i]);
                g.fillRect(originX, originY + stripHeight * i, areaWidth, stripHeight);
            }
        }
        g.setColor(0);
    }

    public final void update(int dt) {
        if (paletteIndex >= 4) {
            // animate pulsing flash
            phaseTimer += dt;
            // Steps to the next shade once more than 100 ms have passed, wrapping around the eight
            // entries.
            if (phaseTimer > 100) {
                phaseTimer = 0;
                flashIndex++;
                flashIndex %= flashColors.length;
                return;
            }
        } else if (paletteIndex == 2 || paletteIndex == 3) {
            // blend is a 12-bit fraction of white, 4096 when a fade starts and falling with
            // fadeTimer; at fadeTimer 250 it is 2048, turning a red of 0x36 (54) into (2048 * 255
            // + 2048 * 54) >> 12 = 154.
            if (fadeTimer >= 0) {
                // blend the palette toward white
                int blend = (fadeTimer << 12) / 500;
                // The last fade step uses 0 so the colors end exactly on the base palette.
                if (fadeTimer < dt) {
                    blend = 0;
                }

                for (byte i = 0; i < colors.length; i++) {
                    int r1 = (palettes[paletteIndex][i] >> 16) & 0xFF;
                    int g1 = (palettes[paletteIndex][i] >> 8) & 0xFF;
                    int b1 = palettes[paletteIndex][i] & 0xFF;
                    int r2 = blend * 0xFF + (4096 - blend) * r1 >> 12;
                    int g2 = blend * 0xFF + (4096 - blend) * g1 >> 12;
                    int b2 = blend * 0xFF + (4096 - blend) * b1 >> 12;
                    colors[i] = (r2 << 16) | (g2 << 8) | b2;
                }
                fadeTimer -= dt;
                return;
            }
            // wait with the plain palette, and when the timer expires, start a new fade
            pauseTimer -= dt;
            for (int i = 0; i < colors.length; i++) {
                colors[i] = palettes[paletteIndex][i];
            }
            // fadeTimer starts at -1 and pauseTimer at 0, so for palettes 2 and 3 the first update
            // with dt above 0 starts a fade at once.
            if (pauseTimer < 0) {
                fadeTimer = 500;
                pauseTimer = RERMIDlet.rand(7000) + 1000;
            }
        }
    }
}
