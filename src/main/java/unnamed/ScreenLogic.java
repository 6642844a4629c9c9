/*
 * Per-frame logic of a screen: set up once with an argument, ticked with elapsed time, then torn
 * down.
 */
package unnamed;

public interface ScreenLogic {
	void setup(Object o);
	void tick(int dt);
	void teardown();
}
