/*
 * Tests LayerSystem, which keeps logic, video and input layers under separate id ranges and
 * changes them only through a queue of commands. postCommand only queues a command with its code,
 * id and optional argument. applyCommands then runs the queue in posting order and calls the hook
 * that matches the registry: setup or teardown for logic, start or release for video, onEnter for
 * input. Each test Layer appends its callbacks to one shared log, so the call order is checked as
 * a single string. Bad ids, a full queue or registry, and posting from inside applyCommands all
 * raise RuntimeException.
 */
package selmelix;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import unnamed.KeyListener;
import unnamed.Screen;
import unnamed.ScreenLogic;

public class LayerSystemTest {

    /** A layer of all three kinds that writes down what it is told. */
    static class Layer implements Screen, ScreenLogic, KeyListener {
        final String name;
        final StringBuffer log;

        Layer(String name, StringBuffer log) {
            this.name = name;
            this.log = log;
        }

        public void start(Object p) { log.append(name).append(".start(").append(p).append(") "); }
        public void release() { log.append(name).append(".release "); }
        public void paint(Graphics g) { log.append(name).append(".paint "); }
        public void setup(Object p) { log.append(name).append(".setup(").append(p).append(") "); }
        public void tick(int dt) { log.append(name).append(".tick "); }
        public void teardown() { log.append(name).append(".teardown "); }
        public void onKeyPressed(int k) { log.append(name).append(".key").append(k).append(' '); }
        /**
         * Key releases write nothing, so only presses show in the log.
         */
        public void onKeyReleased(int k) { }
        public void onEnter(Object p) { log.append(name).append(".enter(").append(p).append(") "); }
    }

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty system and log.
     */
    final LayerSystem ls = new LayerSystem();
    final StringBuffer log = new StringBuffer();

    /**
     * Clears the log and ticks the active logic layers once with 40 ms, so the result holds only
     * tick lines in list order.
     */
    String ticks() {
        log.setLength(0);
        ls.updateLogicLayers(40);
        return log.toString();
    }

    @Test
    public void commandsRunInPostingOrderWithTheirCallbacks() {
        Layer a = new Layer("a", log), b = new Layer("b", log), c = new Layer("c", log), d = new Layer("d", log);
        int ia = ls.addLogicLayer(a), ib = ls.addLogicLayer(b), ic = ls.addLogicLayer(c), id = ls.addLogicLayer(d);
        ls.postCommand((byte) 0, ia, "x");
        ls.postCommand((byte) 0, ib);
        // Code 1 puts c at the front, while code 0 appends, which gives the tick order c a b d.
        ls.postCommand((byte) 1, ic);
        ls.postCommand((byte) 0, id);
        assertEquals("", log.toString()); // deferred until applied
        ls.applyCommands();
        // The third postCommand argument reaches setup. The two-argument form passes null.
        assertEquals("a.setup(x) b.setup(null) c.setup(null) d.setup(null) ", log.toString());
        assertEquals("c.tick a.tick b.tick d.tick ", ticks());
        // Code 3 moves d before the layer passed as the argument, and code 4 moves c after b, so a
        // b d c becomes d a b c.
        ls.postCommand((byte) 3, id, a); // before a
        ls.postCommand((byte) 4, ic, b); // after b
        ls.applyCommands();
        assertEquals("d.tick a.tick b.tick c.tick ", ticks());
        log.setLength(0);
        // Code 2 deactivates a logic layer and calls its teardown.
        ls.postCommand((byte) 2, ia);
        ls.applyCommands();
        assertEquals("a.teardown ", log.toString());
        assertEquals("d.tick b.tick c.tick ", ticks());
        // Code 5 on b leaves no logic layer ticking, and the queue is empty once applied.
        ls.postCommand((byte) 5, ib);
        ls.applyCommands();
        assertEquals("", ticks());
        assertEquals(0, ls.getCommandCount());
    }

    @Test
    public void videoAndInputLayersPaintAndTakeKeys() {
        Layer a = new Layer("a", log), b = new Layer("b", log);
        int va = ls.addVideoLayer(a), vb = ls.addVideoLayer(b);
        int ka = ls.addInputLayer(a), kb = ls.addInputLayer(b);
        // Video ids start at 15 and input ids at 30, after the logic range 0 to 14, so an id's
        // range picks its registry.
        assertEquals(15, va);
        assertEquals(30, ka);
        ls.postCommand((byte) 0, va, "p");
        ls.postCommand((byte) 1, vb);
        ls.postCommand((byte) 0, ka);
        ls.postCommand((byte) 0, kb, "q");
        ls.applyCommands();
        // Video activation calls start, input activation calls onEnter, and the optional argument
        // is passed on as for setup.
        assertEquals("a.start(p) b.start(null) a.enter(null) b.enter(q) ", log.toString());
        log.setLength(0);
        ls.paintVideoLayers(null);
        ls.dispatchKeyPressed(5);
        // Painting follows the video list, where code 1 put b first. Keys go to the input layers
        // in their list order, a then b.
        assertEquals("b.paint a.paint a.key5 b.key5 ", log.toString());
        log.setLength(0);
        ls.postCommand((byte) 2, va);
        ls.postCommand((byte) 2, kb);
        ls.applyCommands();
        ls.paintVideoLayers(null);
        ls.dispatchKeyPressed(6);
        // Removing video a calls release. Removing input b logs nothing, and b no longer gets
        // keys.
        assertEquals("a.release b.paint a.key6 ", log.toString());
    }

    @Test
    public void wrongIdsAndMisuseAreRefused() {
        final Layer a = new Layer("a", log);
        final int ia = ls.addLogicLayer(a);
        // Id 3 is in the logic range but not registered, 15 is in the video range with no video
        // layer, and 45 and -1 are outside every range.
        fails(new Runnable() { public void run() { ls.postCommand((byte) 0, 3); } });   // not registered
        fails(new Runnable() { public void run() { ls.postCommand((byte) 0, 15); } });  // no video layer
        fails(new Runnable() { public void run() { ls.postCommand((byte) 0, 45); } });
        fails(new Runnable() { public void run() { ls.postCommand((byte) 0, -1); } });
        // A refused post leaves nothing in the queue.
        assertEquals(0, ls.getCommandCount());
        // Deactivating a layer that is not active is accepted when posted and fails only when
        // applied.
        ls.postCommand((byte) 2, ia); // not active
        fails(new Runnable() { public void run() { ls.applyCommands(); } });
        LayerSystem full = new LayerSystem();
        int id = full.addLogicLayer(a);
        // Twelve queued commands fit, and the thirteenth post throws.
        for (int i = 0; i < 12; i++) {
            full.postCommand((byte) 0, id);
        }
        try {
            full.postCommand((byte) 0, id);
            fail();
        } catch (RuntimeException expected) {
        }
        // With the one layer already there, fourteen more fill the fifteen logic ids, so the
        // sixteenth registration throws.
        for (int i = 1; i < 15; i++) {
            full.addLogicLayer(a);
        }
        try {
            full.addLogicLayer(a);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void aLayerCannotPostWhileCommandsAreApplied() {
        final Layer late = new Layer("late", log);
        final int[] lateId = new int[1];
        // Its setup posts a command while applyCommands is still running, which applyCommands must
        // refuse by throwing.
        ScreenLogic poster = new Layer("p", log) {
            public void setup(Object o) {
                ls.postCommand((byte) 0, lateId[0]);
            }
        };
        lateId[0] = ls.addLogicLayer(late);
        ls.postCommand((byte) 0, ls.addLogicLayer(poster));
        fails(new Runnable() { public void run() { ls.applyCommands(); } });
    }

    /**
     * Passes only on a RuntimeException. Any other Throwable propagates, and normal completion
     * fails the test.
     */
    static void fails(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException expected) {
            return;
        }
        fail("no RuntimeException");
    }
}
