/*
 * Cuts a sprite-sheet image into a grid of equal frames and draws either a chosen frame or the one
 * a running time falls in. The constructor loads the image and reads the grid from its file name.
 * setFrameTimes must then run before paintAt, which reads frameTimes and totalTime. Frames are
 * numbered row by row from the top-left, and an optional index list lets paintAt play them in any
 * order.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    private int frameWidth;
    private int frameHeight;
    private byte frameCount;
    private int totalTime;
    private byte[] frameIndexes;
    private int[] frameTimes;
    /**
     * 1 makes paintAt wrap the time around totalTime; any other value holds the last step once the
     * time passes it.
     */
    private byte loop;
    private Image image;
    private byte columns;

    public Animation() {
        loop = 1;
    }

    public Animation(String fileName) throws IOException {
        Image img = Image.createImage(fileName);
        int nx = 0;
        int ny = 0;
        // "name-columns-rows.png" gives the grid, "name_width_height.png" gives the frame size
        if (fileName.indexOf('-') != -1) {
            // For "/pauza-2-1.png" the hyphens give 2 columns and 1 row, so a frame is half the
            // image wide and all of it high.
            nx = img.getWidth() / Integer.parseInt(fileName.substring(fileName.indexOf('-') + 1, fileName.lastIndexOf('-')));
            ny = img.getHeight() / Integer.parseInt(fileName.substring(fileName.lastIndexOf('-') + 1, fileName.indexOf('.')));
        } else {
            nx = Integer.parseInt(fileName.substring(fileName.indexOf('_') + 1, fileName.lastIndexOf('_')));
            ny = Integer.parseInt(fileName.substring(fileName.lastIndexOf('_') + 1, fileName.indexOf('.')));
        }
        loop = 1;
        if (img == null) {
            throw new RuntimeException("JMAnimation : image cannot be NULL!");
        }
        image = img;
        columns = (byte)(img.getWidth() / nx);
        frameWidth = nx;
        frameHeight = ny;
        frameCount = (byte)(img.getWidth() * img.getHeight() / (nx * ny));
    }

    /**
     * A step past the end of times reuses its last delay. With indexes, one step is played per
     * entry. Without them, each frame plays once in order, so times {100, 50} on 4 frames gives a
     * totalTime of 100 + 50 + 50 * 2 = 250. Both arrays are kept as given, not copied.
     */
    public final void setFrameTimes(int[] times, byte[] indexes) {
        if (times != null && times.length != 0) {
            if (indexes != null) {
                totalTime = 0;
                for (int index=0; index < indexes.length; index++) {
                    int delay;
                    if (index >= times.length) {
                        delay = times[times.length - 1];
                    } else {
                        delay = times[index];
                    }
                    totalTime += delay;
                }
            } else {
                totalTime = 0;
                for (int index=0; index < times.length; index++) {
                    totalTime += times[index];
                }
                totalTime += times[times.length - 1] * (frameCount - times.length);
            }
            frameTimes = times;
            frameIndexes = indexes;
            return;
        }
        throw new RuntimeException("JMAnimation : framesTime cannot be NULL or zero-length!");
    }

    public final void setLoop(byte mode) {
        loop = mode;
    }

    public final void drawFrame(Graphics graphics, int x, int y, byte frameIndex) {
        // Frame 6 of a 4-column sheet is at column 2, row 1.
        int regionX = (frameIndex % columns) * frameWidth;
        int regionY = (frameIndex / columns) * frameHeight;
        graphics.drawRegion(image, regionX, regionY, frameWidth, frameHeight, 0, x, y, 0);
    }

    /**
     * Subtracts each step's delay from the clock until it goes negative, then draws the step it
     * stopped in. With delays 100 and 50, time 120 leaves 20 and then -30, so frame 1 is drawn;
     * time 0 draws frame 0.
     */
    public final void paintAt(Graphics graphics, int x, int y, int time) {
        int clock = time;
        if (loop == 1 && clock >= totalTime) {
            clock %= totalTime;
        }
        byte step = 0;
        if (frameIndexes == null) {
            while (step < frameCount && clock >= 0) {
                int delay;
                if (step >= frameTimes.length) {
                    delay = frameTimes[frameTimes.length - 1];
                } else {
                    delay = frameTimes[step];
                }
                clock -= delay;
                step++;
            }
            drawFrame(graphics, x, y, (byte)(step - 1));
            return;
        } else {
            while (step < frameIndexes.length && clock >= 0) {
                int delay;
                if (step >= frameTimes.length) {
                    delay = frameTimes[frameTimes.length - 1];
                } else {
                    delay = frameTimes[step];
                }
                clock -= delay;
                step++;
            }
            drawFrame(graphics, x, y, frameIndexes[step - 1]);
            return;
        }
    }

    public final int getFrameWidth() {
        return frameWidth;
    }

    public final int getFrameHeight() {
        return frameHeight;
    }

    public final byte[] getFrameIndexes() {
        return frameIndexes;
    }

    public final int[] getFrameTimes() {
        return frameTimes;
    }

    public final int getTotalTime() {
        return totalTime;
    }
}
