/*
 * Encrypts a byte array with a block cipher over 32-bit words. toIntArray packs the input and key
 * little-endian, and the input gains one extra word holding its byte length. encrypt then mixes
 * every word with its neighbours over several rounds before unpacking the words back to bytes.
 */
package unnamed;

public final class XxteaCipher {
    private XxteaCipher() {
    }

    /**
     * Combines the running sum, both neighbouring words and one of the four key words, picked by
     * the word's position and the round's keyIndex.
     */
    private static final int mix(int sum, int next, int previous, int index, int keyIndex, int key[]) {
        return (previous >>> 5 ^ next << 2) + (next >>> 3 ^ previous << 4) ^ (sum ^ next) + (key[index & 3 ^ keyIndex] ^ previous);
    }

    public static final byte[] encrypt(byte input[], byte key[]) {
        if (input.length == 0) {
            return input;
        }
        int[] words = toIntArray(input, true);
        int[] keyWords = toIntArray(key, false);
        int terminus;
        if ((terminus = words.length - 1) < 1) {
            // too small to encrypt, leave unencrypted
        } else {
            // A key under 16 bytes is padded with zero words. Words past the fourth are never
            // read, since mix indexes only 0 to 3.
            if (keyWords.length < 4) {
                int k[] = new int[4];
                System.arraycopy(keyWords, 0, k, 0, keyWords.length);
                keyWords = k;
            }
            int previous = words[terminus];
            int sum = 0;
            // Fewer words get more rounds: 5 bytes pack into 2 words plus the length word, so
            // terminus is 2 and 6 + 52 / 3 gives 23 rounds.
            int rounds = 6 + (52 / (terminus + 1));
            while (rounds-- > 0) {
                int keyIndex;
                int index;
                int next;
                sum -= 1640531527;
                keyIndex = (sum >>> 2) & 3;
                index = 0;
                while (index < terminus) {
                    next = words[index + 1];
                    previous = (words[index] += mix(sum, next, previous, index, keyIndex, keyWords));
                    ++index;
                }
                next = words[0];
                previous = (words[terminus] += mix(sum, next, previous, index, keyIndex, keyWords));
            }
        }
        // For any non-empty input the output is 4 bytes per word, including the length word, so 5
        // input bytes give 12.
        byte output[] = new byte[(terminus = words.length << 2)];
        for (int i = 0; i < terminus; ++i) {
            output[i] = (byte)(words[i >>> 2] >>> ((i & 3) << 3));
        }
        return output;
    }

    private static final int[] toIntArray(byte array[], boolean includeLength) {
        int output[];
        // Rounds the byte count up to whole words, so 5 bytes need 2.
        int length = (array.length & 3) == 0 ? array.length >>> 2 : (array.length >>> 2) + 1;
        if (includeLength) {
            (output = new int[length + 1])[length] = array.length;
        } else {
            output = new int[length];
        }
        int index = array.length;
        for (int i = 0; i < index; ++i) {
            output[i >>> 2] |= (0xff & array[i]) << ((i & 3) << 3);
        }
        return output;
    }
}
