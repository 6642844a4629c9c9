/*
 * Encodes bytes as standard Base64 with '=' padding, using a 64-character alphabet built once in
 * the static initializer along with a reverse lookup table.
 */
package unnamed;

public final class Base64Encoder {

	private static char[] ALPHABET = new char[64];
	private static byte[] DECODE_TABLE;

	private Base64Encoder()
	{
	}

	static {
		int idx = 0;

		for (char c = 'A'; c <= 'Z'; c++)
		{
			ALPHABET[idx++] = c;
		}

		for (char c = 'a'; c <= 'z'; c++)
		{
			ALPHABET[idx++] = c;
		}

		for (char c = '0'; c <= '9'; c++)
		{
			ALPHABET[idx++] = c;
		}

		ALPHABET[idx++] = '+';
		ALPHABET[idx] = '/';

		// The reverse table maps an ASCII code to its 6-bit value, with -1 for characters outside
		// the alphabet.
		DECODE_TABLE = new byte[128];

		for (int i = 0; i < DECODE_TABLE.length; i++)
		{
			DECODE_TABLE[i] = -1;
		}

		for (int i = 0; i < 64; i++)
		{
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}

	public static char[] encode(byte[] input, int inputLength)
	{
		// Count of characters that carry data; e.g. 4 bytes give (16+2)/3 = 6 of the 8 output
		// slots, so the last two become '='.
		int outputLength = ((4 * inputLength) + 2) / 3;
		char[] out = new char[((inputLength + 2) / 3) * 4];
		int inputIndex = 0;
		int outputIndex = 0;

		while (inputIndex < inputLength)
		{
			int i0 = input[inputIndex++] & 0xff;
			// Absent trailing bytes count as zero, so every group still yields four indexes.
			int i1 = inputIndex < inputLength ? input[inputIndex++] & 0xff : 0;
			int i2 = inputIndex < inputLength ? input[inputIndex++] & 0xff : 0;

			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3f;

			out[outputIndex++] = ALPHABET[o0];
			out[outputIndex++] = ALPHABET[o1];
			out[outputIndex] = outputIndex < outputLength
				? ALPHABET[o2] : '=';
			outputIndex++;
			out[outputIndex] = outputIndex < outputLength
				? ALPHABET[o3] : '=';
			outputIndex++;
		}

		return out;
	}
}
