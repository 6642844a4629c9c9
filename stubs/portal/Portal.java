/*
 * Stand-in for the game portal's server (a game's ad, sign-in and score server, which cannot be
 * had here), on the JDK's HTTP server, on a loopback port. It knows the one account and the one
 * advert given on its command line, answers what AdvertManager's threads ask and prints each
 * request with the fields it got:
 *
 *   POST /login   login, password             -> "0" accepted, "1" refused
 *   POST /advert  login, password, gamecode,  -> the image's address, the advert id, the action
 *                 res, campainid, actionscount,   type, the number or address, the text, a line
 *                 gameparam                       each; an HTTP error for another account
 *   GET  /advert.png                          -> the advert's image
 *   POST /score   gamecode, q                 -> "0"; an HTTP error without the game code
 *
 * java -cp target/classes portal.Portal --port 8080 --login L --password P --advert-id ID
 *      --advert-type 1|2|3 --advert-to NUMBER-OR-ADDRESS [--advert-text TEXT] --advert-image FILE
 *      [--score-key KEY]   (with the game's score key, the score's fields are printed deciphered)
 */
package portal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Portal implements HttpHandler {

	private final Map<String, String> options;

	private final PrintStream console;

	private HttpServer server;

	public Portal(Map<String, String> options, PrintStream console) {
		this.options = options;
		this.console = console;
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> options = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i].substring(2), args[i + 1]);
		}
		new Portal(options, System.out).start();
	}

	/** Starts listening; returns the port (a free one for port 0). */
	public int start() throws IOException {
		String[] required = { "port", "login", "password", "advert-id", "advert-type", "advert-to", "advert-image" };
		for (String name : required) {
			if (!options.containsKey(name)) {
				throw new IllegalArgumentException("--" + name + " is missing");
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				Integer.parseInt(options.get("port"))), 0);
		server.createContext("/", this);
		server.start();
		int port = server.getAddress().getPort();
		console.println("portal listening on http://127.0.0.1:" + port);
		return port;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = form(new String(read(exchange.getRequestBody()), "ISO-8859-1"));
		int status = 200;
		byte[] answer = new byte[0];
		String said = "";
		if (path.equals("/login")) {
			said = account(form) ? "0" : "1";
		} else if (path.equals("/advert") && account(form)) {
			said = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/advert.png\n"
					+ options.get("advert-id") + "\n" + options.get("advert-type") + "\n"
					+ options.get("advert-to") + "\n" + (options.containsKey("advert-text") ? options.get("advert-text") : "");
		} else if (path.equals("/advert.png")) {
			answer = Files.readAllBytes(Paths.get(options.get("advert-image")));
			said = answer.length + " bytes";
		} else if (path.equals("/score") && form.get("gamecode") != null && form.get("gamecode").length() > 0) {
			said = "0";
			if (options.containsKey("score-key") && form.containsKey("q")) {
				console.println("score: " + new String(decipher(Base64.getDecoder().decode(form.get("q")),
						options.get("score-key").getBytes("UTF-8")), "UTF-8"));
			}
		} else {
			status = path.equals("/advert") ? 403 : path.equals("/score") ? 400 : 404;
		}
		if (answer.length == 0) {
			answer = said.getBytes("ISO-8859-1");
		}
		console.println(exchange.getRequestMethod() + " " + path + " " + form + " -> " + status + " "
				+ said.replace("\n", " | "));
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** The game's form fields, URL-decoded. */
	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (body.length() > 0) {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	/** The game pads the login and password with '-' to the length of its buffers. */
	private boolean account(Map<String, String> form) {
		return options.get("login").equals(unpadded(form.get("login")))
				&& options.get("password").equals(unpadded(form.get("password")));
	}

	private static String unpadded(String value) {
		if (value == null) {
			return null;
		}
		int end = value.length();
		while (end > 0 && value.charAt(end - 1) == '-') {
			end--;
		}
		return value.substring(0, end);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/**
	 * XXTEA deciphering of what the game's XxteaCipher enciphers: little-endian words, the last
	 * one holding the length of the plain bytes; the key's first four words, zero-padded.
	 */
	static byte[] decipher(byte[] data, byte[] key) {
		int[] v = words(data);
		int[] k = new int[4];
		int[] keyWords = words(key);
		System.arraycopy(keyWords, 0, k, 0, Math.min(4, keyWords.length));
		int n = v.length;
		int rounds = 6 + 52 / n;
		int sum = rounds * 0x9E3779B9;
		int y = v[0];
		while (rounds-- > 0) {
			int e = (sum >>> 2) & 3;
			for (int p = n - 1; p >= 0; p--) {
				int z = v[p > 0 ? p - 1 : n - 1];
				y = v[p] -= ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
			}
			sum -= 0x9E3779B9;
		}
		byte[] plain = new byte[v[n - 1]];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
		}
		return plain;
	}

	private static int[] words(byte[] bytes) {
		int[] words = new int[(bytes.length + 3) >>> 2];
		for (int i = 0; i < bytes.length; i++) {
			words[i >>> 2] |= (0xff & bytes[i]) << ((i & 3) << 3);
		}
		return words;
	}
}
