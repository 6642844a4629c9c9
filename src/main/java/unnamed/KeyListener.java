/*
 * Callbacks through which a screen receives key presses, key releases and an entry notification
 * with an argument.
 */
package unnamed;

public interface KeyListener {
    void onKeyPressed(int n);
    void onKeyReleased(int n);
    void onEnter(Object o);
}
