package rer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import selmelix.LayerSystem;
import selmelix.ServiceLocator;

/**
 * Runs a MIDlet in MicroEmulator's headless phone, presses its keys and reads what the game keeps.
 * The game keeps its state in statics, so each start of it has a JVM of its own (inNewJvms).
 */
public final class Phone {

    /** Starts the MIDlet with the JAD's properties, plus the extra "Name: value" lines given. */
    public static void start(String midlet, String... extraJadLines) throws Exception {
        File jad = File.createTempFile("rer", ".jad");
        jad.deleteOnExit();
        StringBuilder text = new StringBuilder();
        for (String line : java.nio.file.Files.readAllLines(new File("rer.jad").toPath())) {
            boolean replaced = false;
            for (String extra : extraJadLines) {
                replaced |= line.startsWith(extra.substring(0, extra.indexOf(':') + 1));
            }
            if (!replaced) {
                text.append(line).append('\n');
            }
        }
        for (String line : extraJadLines) {
            text.append(line).append('\n');
        }
        FileWriter w = new FileWriter(jad);
        w.write(text.toString());
        w.close();
        List<String> args = new ArrayList<String>();
        args.add("--appclassloader");
        args.add("system");
        args.add("--rms");
        args.add("file");
        args.add("--propertiesjad");
        args.add(jad.getPath());
        args.add(midlet);
        Headless.main(args.toArray(new String[0]));
    }

    /**
     * Runs the calling test method in new JVMs, one start of the program each, all with the same
     * file record stores, so a run sees what the runs before it kept. Returns true in this JVM,
     * where the test is then done; false in a run, which does the test's work (see run()).
     */
    public static boolean inNewJvms(Object test, String method, int runs) throws Exception {
        if (System.getProperty("rer.run") != null) {
            return false;
        }
        File home = java.nio.file.Files.createTempDirectory("rer-home").toFile();
        for (int run = 1; run <= runs; run++) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
                    "-Duser.home=" + home, "-Drer.run=" + run,
                    "-Drer.portal=" + System.getProperty("rer.portal", "0"),
                    Phone.class.getName(), test.getClass().getName(), method)
                    .redirectErrorStream(true).redirectOutput(new File(home, "run" + run + ".log")).start();
            boolean ended = p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS);
            if (!ended || p.exitValue() != 0) {
                p.destroyForcibly();
                throw new AssertionError(method + ": run " + run + (ended ? " failed:\n" : " did not end:\n")
                        + new String(java.nio.file.Files.readAllBytes(new File(home, "run" + run + ".log").toPath())));
            }
        }
        return true;
    }

    /** Which start of the program this JVM is, from 1. */
    public static int run() {
        return Integer.getInteger("rer.run", 1).intValue();
    }

    /** A run of inNewJvms: calls the test method, then ends the JVM with its outcome. */
    public static void main(String[] args) {
        int status = 1;
        try {
            Object test = Class.forName(args[0]).getDeclaredConstructor().newInstance();
            test.getClass().getMethod(args[1]).invoke(test);
            status = 0;
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.out.flush();
        Runtime.getRuntime().halt(status);
    }

    /** Starts the game and goes through its start to the music question. */
    public static void toMusicQuestion() throws Exception {
        startWithPortal();
        waitShown(unnamed.SplashScreen.class, 10);
        key(53);
        waitFor("music question", 20, new Condition() {
            public boolean holds() throws Exception {
                return top(unnamed.MessageDialog.class)
                        && field(layers("video").get(0), "message") == pridevio.PridevioMIDlet.STR_BUFF_MUSIC;
            }
        });
    }

    /** Starts the game and answers the music question with no; the menu shows. */
    public static unnamed.MainMenuScreen toMenu() throws Exception {
        toMusicQuestion();
        key(-7);
        waitShown(unnamed.MainMenuScreen.class, 2);
        return (unnamed.MainMenuScreen) layers("video").get(0);
    }

    /** Waits until the music thread has started the player. */
    public static void musicPlays() throws Exception {
        waitFor("music", 5, new Condition() {
            public boolean holds() {
                return pridevio.PridevioMIDlet.musicOn;
            }
        });
    }

    /** Starts MicroEmulator's phone with no MIDlet, for images and record stores. */
    public static void device() throws Exception {
        Headless.main(new String[0]);
    }

    /** Starts the game with its three server addresses at the port in rer.portal. */
    public static void startWithPortal() throws Exception {
        String at = "http://127.0.0.1:" + System.getProperty("rer.portal");
        start("rer.RERMIDlet", "Eval-Server-Address: " + at + "/advert",
                "Validation-Server-Address: " + at + "/login", "Score-Server-Address: " + at + "/score");
    }

    /** Types a text into the text entry with the digit keys, one press for each letter. */
    public static void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            key(digits.charAt(i));
        }
    }

    /** What the phone is asked to handle (calls, web pages), as the emulator says it. */
    public static final StringBuffer platformRequests = new StringBuffer();

    /** What the program prints from now on, besides printing it. */
    public static final java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();

    public static void listen() {
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                platformRequests.append(text).append('\n');
            }
        });
        final java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                out.write(b);
                printed.write(b);
            }
        }, true));
    }

    /** Waits for the splash's advert scene with its countdown. */
    public static Object toAdvertScene() throws Exception {
        waitShown(unnamed.SplashScreen.class, 10);
        final Object splash = layers("video").get(0);
        key(53);
        waitFor("the advert scene", 3, new Condition() {
            public boolean holds() throws Exception {
                return ((Byte) field(splash, "state")).byteValue() == 1
                        && !((Boolean) field(splash, "skipCountdownDraw")).booleanValue();
            }
        });
        return splash;
    }

    /** Waits until the program has ended: its game loop stops. */
    public static void waitForTheEnd(double seconds) throws Exception {
        final Object canvas = field(pridevio.PridevioMIDlet.midlet, "canvas");
        waitFor("the end", seconds, new Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) field(canvas, "stopped")).booleanValue();
            }
        });
    }

    /** Presses and releases a key. */
    public static void key(int code) throws Exception {
        press(code);
        release(code);
    }

    public static void release(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(60);
    }

    public static void press(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(60);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to the given seconds for the condition; fails the test if it never holds. */
    public static void waitFor(String what, double seconds, Condition c) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; showing " + shown());
            }
            Thread.sleep(20);
        }
    }

    /** Waits until a screen of this class is the one shown. */
    public static void waitShown(final Class<?> screen, double seconds) throws Exception {
        waitFor(screen.getSimpleName(), seconds, new Condition() {
            public boolean holds() throws Exception {
                return top(screen);
            }
        });
        Thread.sleep(100);
    }

    /** True when the first video layer, the screen put up last, is of this class. */
    public static boolean top(Class<?> screen) throws Exception {
        List<Object> v = layers("video");
        return v.size() > 0 && screen.isInstance(v.get(0));
    }

    /** The active layers of a kind (logic, video or input), in the layer system's order. */
    public static List<Object> layers(String kind) throws Exception {
        LayerSystem ls = ServiceLocator.getLayerSystem();
        synchronized (ls) {
            Object[][] rows = (Object[][]) field(ls, kind + "Layers");
            int count = ((Byte) field(ls, kind + "Count")).intValue();
            List<Object> out = new ArrayList<Object>();
            for (int i = 0; i < count; i++) {
                out.add(rows[0][i]);
            }
            return out;
        }
    }

    public static String shown() throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object o : layers("video")) {
            b.append(o.getClass().getSimpleName()).append(' ');
        }
        return b.toString();
    }

    /** Reads a private field, whatever class declares it. */
    public static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    /** Record 1 of a record store, or null when the store is missing. */
    public static byte[] record(String store) throws Exception {
        String[] names = RecordStore.listRecordStores();
        if (names == null || !java.util.Arrays.asList(names).contains(store)) {
            return null;
        }
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getNumRecords() == 0 ? new byte[0] : rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }
}
