/*
 * Tests AdvertManager against a loopback HTTP server, started once for the class inside
 * MicroEmulator's headless device, whose record stores back the config and image tests. Each
 * request test sets the static answerStatus and answer, triggers the manager, then joins the
 * manager's private worker thread (read through Phone.field) so the reply is handled before a
 * status is read. The handler keeps the request body in asked for the tests to compare. Record
 * store failure is simulated by swapping the emulator for a proxy whose record store manager
 * always throws.
 */
package pridevio;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AdvertManagerTest {

    /**
     * One server for all tests; validationAnswersAndErrors stops it and calls phone() again, which
     * binds a new one on another free port.
     */
    static HttpServer server;
    /**
     * Volatile because the handler runs on the server's thread, while the test thread sets these
     * before a request and reads asked after joining the worker.
     */
    static volatile int answerStatus;
    static volatile String answer;
    static volatile String asked;

    /**
     * The device must run before AdvertManager touches images or record stores; port 0 lets the
     * system choose a free port, which url() reads back.
     */
    @BeforeClass
    public static void phone() throws Exception {
        rer.Phone.device();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                // Reads the request body byte by byte until read() returns -1 at its end.
                for (int b; (b = exchange.getRequestBody().read()) >= 0;) {
                    got.write(b);
                }
                // ISO-8859-1 maps each byte to one char, so asked shows exactly the bytes sent.
                asked = got.toString("ISO-8859-1");
                byte[] body = answer.getBytes("ISO-8859-1");
                String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
                if (accepted != null && accepted.contains("gzip")) { // as a web server does
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    java.util.zip.GZIPOutputStream zip = new java.util.zip.GZIPOutputStream(zipped);
                    zip.write(body);
                    zip.close();
                    body = zipped.toByteArray();
                    exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                }
                // For the empty answer, a length of 0 makes HttpServer send a chunked body of no
                // bytes rather than no body at all.
                exchange.sendResponseHeaders(answerStatus, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * Reads the port on each call, so URLs built after a restart reach the new server.
     */
    static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Validates against a server that answers so, and returns the validation's status. */
    static byte validation(int status, String text) throws Exception {
        answerStatus = status;
        answer = text;
        AdvertManager manager = new AdvertManager();
        manager.validateCredentials(url("/login"), "a", "b");
        ((Thread) rer.Phone.field(manager, "worker")).join(5000);
        byte result = manager.getStatusCode();
        // A negative status is an error and must read the same twice, unlike OK values, which a
        // read consumes.
        if (result < 0) {
            assertEquals(result, manager.getStatusCode()); // an error stays until the next request
        }
        return result;
    }

    @Test
    public void validationAnswersAndErrors() throws Exception {
        // Any 200 body other than "0" or "1" reads as 2, any other HTTP status as -5 whatever the
        // body, and a refused connection as -2.
        assertEquals(0, validation(200, "0"));
        assertEquals(1, validation(200, "1"));
        assertEquals(2, validation(200, "2"));
        assertEquals(2, validation(200, "7"));
        assertEquals(2, validation(200, "yes"));
        assertEquals(-5, validation(500, "0"));
        assertEquals(-5, validation(403, ""));
        // With the server stopped, nothing listens on the port; finally restarts it so the later
        // tests have a server again.
        server.stop(0);
        try {
            assertEquals(-2, validation(200, "0")); // nobody listens
        } finally {
            phone();
        }
    }

    @Test
    public void theFormFieldsAreUrlEncodedAndTheAnswerIsReadAsItCame() throws Exception {
        answerStatus = 200;
        answer = "x\n7\n0\n";
        AdvertManager manager = new AdvertManager();
        // Traced: "jan&x=1" becomes jan%26x%3D1 and "a+b c" becomes a%2Bb%20c, so a space is sent
        // as %20, not as +.
        manager.validateCredentials(url("/login"), "jan&x=1", "a+b c");
        ((Thread) rer.Phone.field(manager, "worker")).join(5000);
        assertEquals("login=jan%26x%3D1&password=a%2Bb%20c", asked);
        // The login and password come from the MIDlet's statics, here the 15-dash placeholders,
        // and the parameters follow in this order.
        manager.evaluate(url("/advert"), "rer", "240x320", "7&x", 2, "a b");
        ((Thread) rer.Phone.field(manager, "worker")).join(5000);
        assertEquals("login=---------------&password=---------------&gamecode=rer&res=240x320"
                + "&campainid=7%26x&actionscount=2&gameparam=a%20b", asked);
        // the score's answer comes uncompressed, whatever the server could do
        assertEquals(answer, AdvertManager.sendPostWithCharset(manager, url("/score"), "", "ISO-8859-2"));
    }

    @Test
    public void eachStatusGetterConsumesOnlyItsOwnValue() {
        AdvertManager m = new AdvertManager();
        AdvertManager.setDefaultStatus(m, (byte) 1);
        // A getter returns -1 once the value it reads has been consumed.
        AdvertManager.setStatusField(m, (byte) 0);
        assertEquals(0, m.getErrorCode()); // not its value: kept
        assertEquals(1, m.getStatusCode()); // OK reads as the default status, and is consumed
        assertEquals(-1, m.getStatusCode());
        AdvertManager.setStatusField(m, (byte) 0);
        assertEquals(0, m.getResultCode());
        assertEquals(-1, m.getResultCode());
        // Value 1 is returned but kept by getResultCode and getStatusCode; only getErrorCode
        // consumes it, after which it reads -1.
        AdvertManager.setStatusField(m, (byte) 1);
        assertEquals(1, m.getResultCode());
        assertEquals(1, m.getStatusCode());
        assertEquals(1, m.getErrorCode());
        assertEquals(-1, m.getErrorCode());
    }

    @Test
    public void linesAndTheHash() {
        // A trailing newline leaves an empty last entry, and an empty string gives one empty
        // entry.
        assertArrayEquals(new String[] {"a", "b", ""}, AdvertManager.splitLines(null, "a\nb\n"));
        assertArrayEquals(new String[] {""}, AdvertManager.splitLines(null, ""));
        assertEquals(181, AdvertManager.hashKey("ab"));
        assertEquals(0, AdvertManager.hashKey("AB")); // outside the table
    }

    @Test
    public void theConfigRecordIsReadBackFieldForField() {
        // With three starts allowed, each init here counts one down: 2, then 1, then 0.
        PridevioMIDlet.gamesAllowed = 3;
        AdvertManager first = new AdvertManager();
        first.init(); // no record yet: the bundled config.txt
        assertEquals(2, AdvertManager.adsRemaining);
        assertEquals("1", PridevioMIDlet.advertisementID);
        assertEquals(2, PridevioMIDlet.actionType);
        assertEquals("500100200", PridevioMIDlet.smsPhoneNumber);
        assertEquals("rer reklama", PridevioMIDlet.smsText);
        // These changes are what release writes into the record; the statics overwritten after it
        // must come back from the record on the next init.
        PridevioMIDlet.advertisementWWW = "http://localhost/rer";
        PridevioMIDlet.smsText = null;
        PridevioMIDlet.actionsCount = 5;
        first.release();
        PridevioMIDlet.advertisementID = PridevioMIDlet.advertisementWWW = PridevioMIDlet.smsPhoneNumber = "x";
        PridevioMIDlet.actionsCount = 0;
        new AdvertManager().init();
        assertEquals(1, AdvertManager.adsRemaining);
        assertEquals("1", PridevioMIDlet.advertisementID);
        assertEquals("500100200", PridevioMIDlet.smsPhoneNumber);
        assertEquals("http://localhost/rer", PridevioMIDlet.advertisementWWW);
        assertNull(PridevioMIDlet.smsText);
        assertNull(PridevioMIDlet.phoneCallNumber);
        assertEquals(5, PridevioMIDlet.actionsCount);
        assertEquals("---------------", PridevioMIDlet.userLogin.toString());
        // a login kept empty (the placeholder) reads back as no login, with the rest of the record
        PridevioMIDlet.userLogin = new StringBuffer("-------");
        new AdvertManager().release();
        new AdvertManager().init();
        assertEquals(0, AdvertManager.adsRemaining); // counted on, not reset to the allowed starts
    }

    @Test
    public void theAdvertImageIsStoredAndLoaded() {
        AdvertManager m = new AdvertManager();
        // Nothing stored yet, so getAdvertImage returns the bundled image, 240 pixels wide.
        assertEquals(240, m.getAdvertImage().getWidth()); // the bundled one
        int[] pixels = {0xFF112233, 0xFF445566, 0xFF778899, 0xFFAABBCC, 0xFFDDEEFF, 0xFF000000};
        // The 3x2 opaque pixels must come back exactly; setImageStored makes getAdvertImage read
        // the record instead of the bundled image.
        assertTrue(AdvertManager.saveAdvertImage(m, Image.createRGBImage(pixels, 3, 2, false)));
        AdvertManager.setImageStored(m, true);
        Image loaded = m.getAdvertImage();
        int[] back = new int[6];
        loaded.getRGB(back, 0, 3, 0, 0, 3, 2);
        assertArrayEquals(pixels, back);
    }

    @Test
    public void anImageThatCannotBeStoredIsReportedSo() throws Exception {
        Image image = Image.createRGBImage(new int[1], 1, 1, false);
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // Every method of this record store manager throws RecordStoreFullException.
        final Object full = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RecordStoreManager.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        throw new RecordStoreFullException();
                    }
                });
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only the record store manager is replaced; every other call goes to the
                        // real emulator.
                        return method.getName().equals("getRecordStoreManager") ? full : method.invoke(emulator, args);
                    }
                }));
        try {
            assertFalse(AdvertManager.saveAdvertImage(null, image));
        } finally {
            // Restores the real emulator so later tests use working record stores.
            MIDletBridge.setMicroEmulator(emulator);
        }
    }
}
