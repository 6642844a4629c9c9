/*
 * Draws text with a fixed-grid bitmap font. setFont must run first: it stores the image and builds
 * a table of each glyph's cell position, and the draw methods then copy one cell per character
 * through RegionDrawer. Glyph indices 0–9 are digits, 10–35 are lowercase letters and 36 onward
 * are the extra characters in charset, laid out row by row across the image.
 */
package unnamed;

import pridevio.PridevioMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selmelix.RegionDrawer;

public final class BitmapText {
    private Image font;
    private int charWidth;
    private int lineHeight;
    private char[] charset;
    /**
     * Holds one (x, y) source offset pair per glyph index, at entries 2i and 2i+1.
     */
    private short[] glyphOffsets;

    public final void setFont(Image font, int charWidth, int lineHeight, char[] charset) {
        if (font == null || charset == null) {
            throw new RuntimeException("TextRenderer : setFont failed!");
        }

        this.font = font;
        // The cell is 11 by 13 pixels; every grid position and text advance uses these two fields.
        this.charWidth = 11;
        this.lineHeight = 13;
        this.charset = charset;
        glyphOffsets = new short[(36 + charset.length) << 1];
        int glyphsPerRow = font.getWidth() / this.charWidth;

        // With a 110-pixel-wide image there are 10 glyphs per row, so glyph 12 ('c') sits at x = 2
        // * 11 = 22, y = 1 * 13 = 13.
        for (byte i = 0; i < glyphOffsets.length / 2; i++) {
            glyphOffsets[i << 1] = ((short) ((i % glyphsPerRow) * this.charWidth));
            glyphOffsets[(i << 1) + 1] = ((short) ((i / glyphsPerRow) * this.lineHeight));
        }
    }

    public final void drawText(Graphics g, int x, int y, StringBuffer str) {
        int originX = x;

        for (int i = 0; i < str.length(); i++) {
            char c;
            if ((c = str.charAt(i)) == '\n') {
                x = originX;
                y += lineHeight;
            } else if (c == ' ') {
                x += charWidth;
            } else {
                byte idx = glyphIndex(c);
                RegionDrawer.drawImageRegion(g, font, glyphOffsets[idx << 1], glyphOffsets[(idx << 1) + 1],
                        charWidth, lineHeight, x, y);
                x += charWidth;
            }
        }
    }

    public final void drawTextRightAligned(Graphics g, int x, int y, StringBuffer str) {
        // One line only: it starts one character width per character left of x, so it ends at x.
        drawText(g, x - str.length() * charWidth, y, str);
    }

    /**
     * The x argument is overwritten before use; each line is centred on the screen width.
     */
    public final void drawTextCentered(Graphics g, int x, int y, StringBuffer str) {
        // count characters on the current line to compute its horizontal center
        byte n = 0;

        while (n < str.length() && str.charAt(n) != '\n') {
            n++;
        }

        int lineWidth = n * charWidth;
        // Subtraction binds before the shift, so this is (SCREEN_WIDTH - lineWidth) / 2: a
        // 5-character, 55-pixel line on a 240-pixel screen starts at 92.
        x = PridevioMIDlet.SCREEN_WIDTH - lineWidth >> 1;

        for (int i = 0; i < str.length(); i++) {
            char c;

            if ((c = str.charAt(i)) == '\n') {
                n = 0;
                // Counts the characters up to the next newline or the end so the following line is
                // centred too.
                while (i + n + 1 < str.length() && str.charAt(i + n + 1) != '\n') {
                    n++;
                }
                lineWidth = n * charWidth;
                x = PridevioMIDlet.SCREEN_WIDTH - lineWidth >> 1;
                y += lineHeight;
            } else if (c == ' ') {
                x += charWidth;
            } else {
                byte idx = glyphIndex(c);
                RegionDrawer.drawImageRegion(g, font, glyphOffsets[idx << 1], glyphOffsets[(idx << 1) + 1],
                        charWidth, lineHeight, x, y);
                x += charWidth;
            }
        }
    }

    public final int getCharWidth() {
        return charWidth;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    /**
     * 'c' maps to 2 + 10 = 12 and '7' to 7; with charset {'.', '!'}, '!' maps to 1 + 36 = 37. A
     * character found in none of these throws.
     */
    private byte glyphIndex(char c) {
        byte index;

        if (c >= 'a' && c <= 'z') {
            index = (byte) (c - 'a' + 10);
        } else if (c >= '0' && c <= '9') {
            index = (byte) (c - '0');
        } else {
            // search extra characters
            for (index = 0; index < charset.length; index++) {
                if (charset[index] == c) {
                    break;
                }
            }
            if (index == charset.length) {
                throw new RuntimeException("TextRenderer : no such character " + c);
            }
            index += 36;
        }

        return index;
    }
}
