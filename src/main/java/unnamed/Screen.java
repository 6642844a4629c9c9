/*
 * Lifecycle of a screen: started with a parameter, painted, then released.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    void start(Object param);

    void release();

    void paint(Graphics g);
}
