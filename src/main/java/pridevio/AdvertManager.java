/*
 * Runs an advertising add-on for a MIDlet: it keeps one settings record and a cached advert image
 * in RMS, counts down allowed launches, and starts background threads for network requests and
 * SMS. init must run first: it loads the saved record or, when none can be read, builds defaults
 * from the bundled config.txt, then uses up one launch and saves. Each thread-starting method
 * resets the shared status byte to -1, meaning no result yet, before starting its worker. Workers
 * reach the manager's private state through the package-level static accessors at the end, and the
 * three status getters read and consume that byte.
 */
package pridevio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class AdvertManager implements PridevioManager {

	/**
	 * Values kept in status, with -1 as the initial and reset value meaning no result has arrived.
	 * SmsSender writes these same numbers as literals, so the two files must stay in step.
	 */
	private static final byte OK = 0;

	private static final byte ERROR = 1;

	private static final byte CONNECTION_ERROR = -2;

	private static final byte SECURITY_EXCEPTION = -3;

	private static final byte IO_EXCEPTION = -4;

	private static final byte HTTP_ERROR = -5;

	/**
	 * RMS store holding the single settings record, always record 1.
	 */
	private static final String rmsName_config = "PridevioConfig";

	/**
	 * Launches left. init sets it from PridevioMIDlet.gamesAllowed on a fresh record and lowers it
	 * on every call. It is saved as a short, so only -32768 to 32767 survive a save.
	 */
	public static int adsRemaining;

	/**
	 * Cleared by isExpired once launches run out. While false, isLoginRequired asks for
	 * credentials if either one is missing.
	 */
	private boolean enabled;

	/**
	 * Set once a downloaded image is in the AdvertImage store; getAdvertImage then reads that
	 * store instead of the bundled /adv.png.
	 */
	private boolean imageStored;

	private byte status = -1;

	/**
	 * Returned by getStatusCode in place of a consumed OK. It is 0 until init builds a fresh
	 * config, which sets CONNECTION_ERROR.
	 */
	private byte defaultStatus;

	/**
	 * Empty strings from the record become null here, and saveConfigRecord fills a null login or
	 * password from PridevioMIDlet's edit buffers before writing.
	 */
	private String login;

	private String password;

	private Thread worker = null;

	private static final String rmsName_image = "AdvertImage";

	public AdvertManager() {
	}

	/**
	 * When no saved record can be read, it resets the flags and limit and parses config.txt by LF:
	 * line one is the advert ID, line two the action type, line three a number or address picked
	 * by that type, and the rest, newlines included, becomes the SMS text for type 2. For example
	 * "A7\n2\n123\nHi\nthere" gives type 2, SMS number "123" and text "Hi\nthere".
	 */
	public final void init() {
		StringBuffer buf;
		InputStream istream;
		int character;
		int mode;

		if (loadConfigRecord() == false) {
			// brak lub niepoprawny rekord
			enabled = true;
			imageStored = false;

			adsRemaining = PridevioMIDlet.gamesAllowed;

			status = -1; // unset status
			defaultStatus = CONNECTION_ERROR;

			istream = null;
			try {
				// plik konfiguracyjny aplikacji
				istream = this.getClass().getResourceAsStream(
						"/pridevio/config.txt");
			} catch (Exception e) {
				e.printStackTrace();
			}

			buf = new StringBuffer();
			mode = 0;

			try {
				while ((character = istream.read()) != -1) {
					// znak nowej linii
					if (character == 10 && mode <= 2) {
						if (mode == 0) {
							PridevioMIDlet.advertisementID = buf.toString();
						} else if (mode == 1) {
							PridevioMIDlet.actionType = Integer.parseInt(buf
									.toString());
						} else if (mode == 2) {
							if (PridevioMIDlet.actionType == 1) {
								PridevioMIDlet.phoneCallNumber = buf.toString();
							} else if (PridevioMIDlet.actionType == 2) {
								PridevioMIDlet.smsPhoneNumber = buf.toString();
							} else if (PridevioMIDlet.actionType == 3) {
								PridevioMIDlet.advertisementWWW = buf.toString();
							}
						}
						mode++;
						buf = new StringBuffer();
						continue;
					}

					buf.append((char) character);
				}

				// The text after the third newline is kept only for SMS adverts; for other types
				// it is dropped.
				if (PridevioMIDlet.actionType == 2) {
					PridevioMIDlet.smsText = buf.toString();
				}

				istream.close();
				PridevioMIDlet.actionsCount = 0;
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}

		// One launch is used on every init, loaded or fresh. With gamesAllowed 3 the saved count
		// goes 2, 1, 0, -1, so isExpired first reports true on the fourth launch.
		adsRemaining--;

		// Saving at once keeps the lowered count even when release is never reached.
		saveConfigRecord();
	}

	public final void release() {
		saveConfigRecord();
	}

	/**
	 * Zero still counts as not expired; only a negative count expires, and that also clears
	 * enabled, which reaches RMS on the next save.
	 */
	public final boolean isExpired() {
		if (adsRemaining >= 0) {
			return false;
		} else {
			enabled = false;
			return true;
		}
	}

	public final void evaluate(String url, String gameCode, String resolution,
			String campaignId, int actionsCount, String gameParam) {

		// Status goes back to -1 before the thread starts, so a getter called in between reports
		// no result rather than the previous request's.
		worker = null;
		status = -1;
		worker = new AdvertisementFetchThread(this, url, gameCode, resolution,
				campaignId, actionsCount, gameParam);
		worker.start();
	}

	public final void sendSms(String number, String text) {

		worker = null;
		status = -1;
		worker = new SmsSender(this, number, text);
		worker.start();
	}

	/**
	 * Errors from platformRequest, such as an unsupported URL scheme, are swallowed, so the caller
	 * gets no sign of failure.
	 */
	public final void openWebsite(String url) {
		try {
			PridevioMIDlet.midlet.platformRequest(url);
		} catch (Exception e) {
			// brak wsparcia dla rodzaju połączenia
		}
	}

	public final void makeCall() {
		try {
			PridevioMIDlet.midlet
					.platformRequest("tel:" + PridevioMIDlet.phoneCallNumber);
		} catch (Exception e) {
			// brak wsparcia dla rodzaju połączenia
		}
	}

	/**
	 * Uses the bundled /adv.png until imageStored is set; either path gives null when the image
	 * cannot be read.
	 */
	public final Image getAdvertImage() {
		Image advertImg;
		advertImg = null;

		if (imageStored == false) {
			try {
				advertImg = Image.createImage("/adv.png");
			} catch (java.io.IOException e) {
				advertImg = null;
			}
		} else {
			advertImg = loadAdvertImage();
		}

		return advertImg;
	}

	public final void sendScore(String url, String gameCode, String nick,
			int score, String key) {
		worker = null;
		status = -1;
		worker = new ScoreSubmitThread(this, gameCode, score, nick, key, url);
		worker.start();
	}

	public final void validateCredentials(String url, String login,
			String password) {
		worker = null;
		status = -1;
		worker = new LoginThread(this, url, login, password);
		worker.start();
	}

	/**
	 * A pending or error value is returned as it is. OK is reported once: status drops back to -1
	 * and defaultStatus is returned instead of 0.
	 */
	public final byte getStatusCode() {
		if (status != OK) {
			return status;
		} else {
			status = -1;
			return defaultStatus;
		}
	}

	/**
	 * Like getStatusCode, but returns OK itself after resetting, so a success is seen exactly
	 * once.
	 */
	public final byte getResultCode() {
		if (status != OK) {
			return status;
		} else {
			status = -1;
			return OK;
		}
	}

	/**
	 * Consumes only ERROR, returning 1 and resetting to -1; any other value, OK included, is
	 * returned and kept.
	 */
	public final byte getErrorCode() {
		if (status != ERROR) {
			return status;
		} else {
			status = -1;
			return ERROR;
		}
	}

	/**
	 * Credentials are needed only after the launch count has run out and when either the login or
	 * the password is null.
	 */
	public final boolean isLoginRequired() {
		if (enabled == false) {
			if (login == null || password == null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sends content as a form-encoded POST and returns the body, each byte widened to one char, so
	 * multi-byte text is not decoded. Status changes only on failure: HTTP_ERROR for a non-200
	 * answer, SECURITY_EXCEPTION when access is denied, CONNECTION_ERROR otherwise. An empty
	 * string means nothing was read.
	 */
	private String postRequest(String url, String content) {
		HttpConnection connection;
		DataInputStream istream;
		DataOutputStream ostream;
		StringBuffer buf;
		int pos;
		int character;
		byte[] payload;
		connection = null;
		istream = null;
		ostream = null;

		buf = new StringBuffer();

		try {
			if ((connection = (HttpConnection) Connector.open(url,
					Connector.READ_WRITE)) != null) {
				// getBytes uses the platform default encoding, so content should already be ASCII,
				// as urlEncode produces.
				payload = content.getBytes();

				// Get the output stream and send the request
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				ostream = connection.openDataOutputStream();
				for (pos = 0; pos < payload.length; pos++) {
					ostream.writeByte(payload[pos]);
				}

				// The response code is checked before the body is read, since opening the body of
				// an error answer may throw.
				if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
					status = HTTP_ERROR;
				}

				// The body is read even after a non-200 code, so the caller gets any error text
				// along with HTTP_ERROR.
				istream = new DataInputStream(connection.openInputStream());

				while ((character = istream.read()) != -1) {
					buf.append((char) character);
				}
			}
		} catch (SecurityException se) {
			status = SECURITY_EXCEPTION;
		} catch (ConnectionNotFoundException cnfe) {
			status = CONNECTION_ERROR;
		} catch (IOException ioe) {
			// A failed connection or read is a connection error, unless the server answered with
			// an error; the data read so far is returned.
			if (status != HTTP_ERROR) {
				status = CONNECTION_ERROR;
			}
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
				if (istream != null) {
					istream.close();
				}
				if (ostream != null) {
					ostream.close();
				}
			} catch (IOException ioe) {
				status = CONNECTION_ERROR;
			}
		}
		return buf.toString();
	}

	/**
	 * Makes the same POST as postRequest with extra Accept headers, but decodes the answer with
	 * the named charset. An unsupported name throws UnsupportedEncodingException, an IOException,
	 * so it ends as CONNECTION_ERROR with an empty result.
	 */
	private String postRequestWithCharset(String url, String content,
			String encoding) {
		HttpConnection hcon;
		DataOutputStream dout;
		InputStreamReader isr;
		StringBuffer buf;
		int pos;
		int character;
		byte[] payload;

		hcon = null;
		dout = null;
		isr = null;

		buf = new StringBuffer();

		try {
			if ((hcon = (HttpConnection) Connector.open(url,
					Connector.READ_WRITE)) != null) {
				payload = content.getBytes();

				// Get the output stream and send the request
				hcon.setRequestMethod(HttpConnection.POST);
				hcon.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				hcon.setRequestProperty(
						"Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				hcon.setRequestProperty("Accept-Language",
						"pl,en-us;q=0.7,en;q=0.3");
				hcon.setRequestProperty("Accept-Charset",
						"ISO-8859-2,utf-8;q=0.7,*;q=0.7");
				// The body is read as it comes, so no compressed answer is asked for.
				hcon.setRequestProperty("Accept-Encoding", "identity");

				dout = hcon.openDataOutputStream();

				for (pos = 0; pos < payload.length; pos++) {
					dout.writeByte(payload[pos]);
				}

				if (hcon.getResponseCode() != HttpConnection.HTTP_OK) {
					status = HTTP_ERROR;
				}

				isr = new InputStreamReader(hcon.openInputStream(), encoding);

				while ((character = isr.read()) != -1) {
					buf.append((char) character);
				}
			}
		} catch (SecurityException se) {
			status = SECURITY_EXCEPTION;
		} catch (ConnectionNotFoundException cnfe) {
			status = CONNECTION_ERROR;
		} catch (IOException ioe) {
			if (status != HTTP_ERROR) {
				status = CONNECTION_ERROR;
			}
		} finally {
			try {
				if (hcon != null) {
					hcon.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (dout != null) {
					dout.close();
				}
			} catch (IOException ioe) {
				status = CONNECTION_ERROR;
			}
		}
		return buf.toString();
	}
	
	/**
	 * Downloads and decodes an image with GET, giving null on failure. A read or decode error sets
	 * IO_EXCEPTION; any other unexpected exception sets CONNECTION_ERROR.
	 */
	private Image fetchImage(String url) {
		HttpConnection connection;
		InputStream istream;
		StringBuffer buf;
		Image result;

		connection = null;
		istream = null;
		result = null;
		buf = new StringBuffer();

		try {
			if ((connection = (HttpConnection) Connector.open(url,
					Connector.READ_WRITE)) != null) {
				connection.setRequestMethod(HttpConnection.GET);
				// createImage consumes the whole stream; istream is assigned inline so the finally
				// block can close it.
				result = Image.createImage(istream = connection
						.openInputStream());
			}

			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				status = HTTP_ERROR;
			}
		} catch (SecurityException se) {
			status = SECURITY_EXCEPTION;
		} catch (ConnectionNotFoundException cnfe) {
			status = CONNECTION_ERROR;
		} catch (IOException ioe) {
			status = IO_EXCEPTION;
			result = null;
		} catch (Exception e) {
			status = CONNECTION_ERROR;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
				if (istream != null) {
					istream.close();
				}
			} catch (IOException ioe) {
				status = CONNECTION_ERROR;
			}
		}

		return result;
	}

	/* Funkcje zarządzające rekordami aplikacji */
	private boolean loadConfigRecord() {
		// Reads record 1 in exactly the order saveConfigRecord writes: two flags, the count as a
		// short, login, password, advert ID, the action type as an int, three contact strings, SMS
		// text and the action count. A change to either method's order must be made in the other.
		RecordStore recstore;
		boolean readResult;
		int recid;
		ByteArrayInputStream bais;
		DataInputStream dis;
		byte[] buf;

		readResult = false;
		try {
			recstore = RecordStore.openRecordStore(rmsName_config, false);
			recid = 1;

			buf = recstore.getRecord(recid);
			bais = new ByteArrayInputStream(buf);

			dis = new DataInputStream(bais);

			enabled = dis.readBoolean();
			imageStored = dis.readBoolean();
			adsRemaining = dis.readShort();

			login = dis.readUTF();
			password = dis.readUTF();
			// Empty strings stand for null in the record, so they are turned back here.
			if (login.compareTo("") == 0) {
				login = null;
			}
			if (password.compareTo("") == 0) {
				password = null;
			}
			// A missing login or password leaves the edit buffer as it is.
			if (login != null) {
				PridevioMIDlet.userLogin = new StringBuffer(login);
			}
			if (password != null) {
				PridevioMIDlet.userPasswd = new StringBuffer(password);
			}

			PridevioMIDlet.advertisementID = dis.readUTF();
			if (PridevioMIDlet.advertisementID.compareTo("") == 0) {
				PridevioMIDlet.advertisementID = null;
			}
			PridevioMIDlet.actionType = dis.readInt();
			PridevioMIDlet.phoneCallNumber = dis.readUTF();
			if (PridevioMIDlet.phoneCallNumber.compareTo("") == 0) {
				PridevioMIDlet.phoneCallNumber = null;
			}
			PridevioMIDlet.smsPhoneNumber = dis.readUTF();
			if (PridevioMIDlet.smsPhoneNumber.compareTo("") == 0) {
				PridevioMIDlet.smsPhoneNumber = null;
			}
			PridevioMIDlet.advertisementWWW = dis.readUTF();
			if (PridevioMIDlet.advertisementWWW.compareTo("") == 0) {
				PridevioMIDlet.advertisementWWW = null;
			}
			PridevioMIDlet.smsText = dis.readUTF();
			if (PridevioMIDlet.smsText.compareTo("") == 0) {
				PridevioMIDlet.smsText = null;
			}

			PridevioMIDlet.actionsCount = dis.readInt();

			dis.close();

			bais.close();
			recstore.closeRecordStore();

			// True only when every field was read. A missing store or any read error leaves false
			// and makes init rebuild defaults, though fields read before the error keep their new
			// values.
			readResult = true;
		} catch (RecordStoreNotFoundException e) {
			readResult = false;
		} catch (Exception e) {
			System.out.println(":: RecordStore exception (config) "
					+ e.toString());
		}

		return readResult;
	}

	/**
	 * Builds the whole record in memory before opening the store, then writes it as record 1,
	 * added when the store is empty and overwritten otherwise. Exceptions are printed, not thrown,
	 * so callers see no failure.
	 */
	private void saveConfigRecord() {
		RecordStore recstore;
		ByteArrayOutputStream bos;
		DataOutputStream dos;
		int recid;
		byte[] buf;

		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			dos.writeBoolean(enabled);
			dos.writeBoolean(imageStored);
			// writeShort keeps the low 16 bits, so a count of 40000 would load back as -25536.
			dos.writeShort(adsRemaining);

			if (login == null) {
				login = PridevioMIDlet.userLogin.toString();
			}
			if (password == null) {
				password = PridevioMIDlet.userPasswd.toString();
			}
			// A value equal to "-------" is saved as empty and so loads back as null, like a
			// missing one.
			if (login != null && (login.compareTo("-------") != 0)) {
				dos.writeUTF(login);
			} else {
				dos.writeUTF("");
			}
			if (password != null && (password.compareTo("-------") != 0)) {
				dos.writeUTF(password);
			} else {
				dos.writeUTF("");
			}
			// writeUTF cannot take null, so nulls are written as empty strings that
			// loadConfigRecord maps back.
			if (PridevioMIDlet.advertisementID != null) {
				dos.writeUTF(PridevioMIDlet.advertisementID);
			} else {
				dos.writeUTF("");
			}
			dos.writeInt(PridevioMIDlet.actionType);
			if (PridevioMIDlet.phoneCallNumber != null) {
				dos.writeUTF(PridevioMIDlet.phoneCallNumber);
			} else {
				dos.writeUTF("");
			}
			if (PridevioMIDlet.smsPhoneNumber != null) {
				dos.writeUTF(PridevioMIDlet.smsPhoneNumber);
			} else {
				dos.writeUTF("");
			}
			if (PridevioMIDlet.advertisementWWW != null) {
				dos.writeUTF(PridevioMIDlet.advertisementWWW);
			} else {
				dos.writeUTF("");
			}
			if (PridevioMIDlet.smsText != null) {
				dos.writeUTF(PridevioMIDlet.smsText);
			} else {
				dos.writeUTF("");
			}

			dos.writeInt(PridevioMIDlet.actionsCount);

			buf = bos.toByteArray();

			dos.close();
			bos.close();

			recstore = RecordStore.openRecordStore(rmsName_config, true);
			recid = 1;

			if (recstore.getNumRecords() == 0) {
				recid = recstore.addRecord(buf, 0, buf.length);
			} else {
				recstore.setRecord(recid, buf, 0, buf.length);
			}

			recstore.closeRecordStore();
		} catch (Exception e) {
			System.out
					.println(":: Exception when writing Pridevio config to RMS : "
							+ e.toString());

			e.printStackTrace();
		}
	}

	/**
	 * Saves the image as raw ARGB pixels in record 1 of AdvertImage: width, height, pixel count,
	 * then one int per pixel, row by row. A 10 by 20 image takes 3 + 200 ints, 812 bytes. Returns
	 * false for a null image or any read or store failure.
	 */
	private static boolean storeAdvertImage(Image im) {
		RecordStore recstore;
		int imWidth;
		int imHeight;
		int[] pixels = null;
		ByteArrayOutputStream bos;
		DataOutputStream dos;
		int i;

		if (im == null)
			return false;

		imWidth = im.getWidth();
		imHeight = im.getHeight();

		// A zero-sized image keeps pixels null and is stored as its sizes with a count of 0.
		if (imWidth != 0 && imHeight != 0) {
			pixels = new int[imWidth * imHeight];
			try {
				im.getRGB(pixels, 0, imWidth, 0, 0, imWidth, imHeight);
			} catch (Exception e) {
				return false;
			}
		}

		recstore = null;
		try {
			recstore = RecordStore.openRecordStore(rmsName_image, true);
		} catch (RecordStoreException e1) {
			e1.printStackTrace();
			return false;
		}

		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			dos.writeInt(imWidth);
			dos.writeInt(imHeight);
			if (pixels != null)
				dos.writeInt(pixels.length);
			else
				dos.writeInt(0);

			if (imWidth != 0 && imHeight != 0) {
				for (i = 0; i < pixels.length; i++) {
					dos.writeInt(pixels[i]);
				}
			}

			if (recstore.getNumRecords() == 0) {
				recstore
						.addRecord(bos.toByteArray(), 0, bos.toByteArray().length);
			} else {
				recstore.setRecord(1, bos.toByteArray(), 0, bos.toByteArray().length);
			}

			recstore.closeRecordStore();
		} catch (RecordStoreNotFoundException e) {
			return false;
		} catch (RecordStoreException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * Rebuilds the image from the layout storeAdvertImage writes; a missing store or zero width or
	 * height gives null. processAlpha is false, so the stored alpha bits are ignored and the image
	 * is opaque.
	 */
	private static Image loadAdvertImage() {
		RecordStore recstore;
		Image result;
		int imWidth;
		int imHeight;
		int[] pixels;
		int pixelsLen;

		ByteArrayInputStream bais;
		DataInputStream dis;
		byte[] buf;
		int i;

		result = null;
		buf = null;
		bais = null;
		imWidth = 0;
		imHeight = 0;

		try {
			recstore = RecordStore.openRecordStore(rmsName_image, false);
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return null;
		}

		try {
			buf = recstore.getRecord(1);
			bais = new ByteArrayInputStream(buf);

			dis = new DataInputStream(bais);

			imWidth = dis.readInt();
			imHeight = dis.readInt();

			if (imWidth == 0 || imHeight == 0) {
				result = null;
			} else {
				pixelsLen = dis.readInt();
				pixels = new int[pixelsLen];

				for (i = 0; i < pixels.length; i++) {
					pixels[i] = dis.readInt();
				}

				result = Image.createRGBImage(pixels, imWidth, imHeight, false);
			}

			bais.reset();

			dis.close();
		} catch (IOException e2) {
			e2.printStackTrace();
			return null;
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
			return null;
		}

		try {
			recstore.closeRecordStore();
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
			return null;
		}

		return result;
	}

	/**
	 * Maps each char through a table that gives '-' to '9' and '_' to 'z' their code plus 23 and
	 * other codes below 128 zero, then halves n and adds when n is even, or triples it and adds
	 * when odd. For "a1": 0/2 + 120 = 120, then 60 + 72 = 132. A char code of 128 or more lies
	 * outside the table and throws ArrayIndexOutOfBoundsException.
	 */
	public static long hashKey(String key) {
		long parity, c, n;
		StringBuffer keyBuf;
		short[] table;

		n = 0;
		table = new short[128];
		for (c = 95; c <= 122; c++) { // '_' - 'z'
			table[(int) c] = (short) (c + 23);
		}
		for (c = 45; c <= 57; c++) { // '-' - '9'
			table[(int) c] = (short) (c + 23);
		}

		keyBuf = new StringBuffer(key);
		parity = 0;

		for (int i = 0; i < keyBuf.length(); i++) {
			parity = n % 2;

			if (parity == 0) {
				n = n / 2 + table[keyBuf.charAt(i)];
			} else {
				n = 3 * n + table[keyBuf.charAt(i)];
			}
		}

		return n;
	}

	// Accessors used by the worker threads

	static String sendPost(AdvertManager manager, String url, String content) {
		// Gives worker threads the private POST, which reports failures through this manager's
		// status.
		return manager.postRequest(url, content);
	}

	/**
	 * Reads status without the reset the public getters do.
	 */
	static byte getStatusField(AdvertManager manager) {
		return manager.status;
	}

	/**
	 * Splits on "\n" only and always returns at least one element, the text after the last
	 * newline, possibly empty: "a\nb\n" gives {"a", "b", ""} and "" gives {""}.
	 */
	static String[] splitLines(AdvertManager manager, String text) {
		String rest;
		Vector lines;
		String separator;
		String[] result;
		int index;
		int i;

		rest = text;
		lines = new Vector();
		separator = "\n";

		// Each pass cuts the found line off the front of rest and searches the remainder again.
		for (index = rest.indexOf(separator); index >= 0; index = (rest = rest
				.substring(index + separator.length())).indexOf(separator)) {
			lines.addElement(rest.substring(0, index));
		}
		lines.addElement(rest);

		result = new String[lines.size()];
		if (lines.size() > 0) {
			for (i = 0; i < lines.size(); i++) {
				result[i] = (String) lines.elementAt(i);
			}
		}

		return result;
	}

	/**
	 * Encodes a form field's value: letters, digits and "-_.*" stay, and every other byte of its
	 * UTF-8 form becomes %XX, so an '&', '=' or '+' in it cannot split or change the fields.
	 */
	static String urlEncode(Object value) {
		StringBuffer buf;
		byte[] bytes;
		int pos;
		int b;

		buf = new StringBuffer();
		try {
			bytes = String.valueOf(value).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default encoding if UTF-8 is unavailable.
			bytes = String.valueOf(value).getBytes();
		}
		for (pos = 0; pos < bytes.length; pos++) {
			// Masking makes the byte 0 to 255 so both hex lookups stay in range; "a b&" becomes
			// "a%20b%26" and "é" becomes "%C3%A9".
			b = bytes[pos] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z')
					|| (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
				buf.append((char) b);
			} else {
				buf.append('%').append("0123456789ABCDEF".charAt(b >> 4))
						.append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return buf.toString();
	}

	static Image downloadImage(AdvertManager manager, String url) {
		return manager.fetchImage(url);
	}

	static boolean saveAdvertImage(AdvertManager manager, Image image) {
		return storeAdvertImage(image);
	}

	static byte setStatusField(AdvertManager manager, byte value) {
		// Writes status directly; the public getters see it on their next call.
		manager.status = value;
		return value;
	}

	static boolean setImageStored(AdvertManager manager, boolean stored) {
		// Makes getAdvertImage read the stored image; the flag reaches RMS only on the next
		// saveConfigRecord.
		manager.imageStored = true;
		return true;
	}

	static void saveConfig(AdvertManager manager) {
		manager.saveConfigRecord();
	}

	static String sendPostWithCharset(AdvertManager manager, String url,
			String content, String encoding) {
		return manager.postRequestWithCharset(url, content, encoding);
	}

	static byte setDefaultStatus(AdvertManager manager, byte value) {
		// Changes what getStatusCode returns after consuming a success.
		manager.defaultStatus = value;
		return value;
	}

	static byte getDefaultStatus(AdvertManager manager) {
		return manager.defaultStatus;
	}

}
