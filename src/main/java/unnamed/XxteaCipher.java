package unnamed;

public final class XxteaCipher {
    private XxteaCipher() {
    }

    private static final int mix(int primary, int neighbour, int accumulator, int index, int key, int delta[]) {
        return (accumulator >>> 5 ^ neighbour << 2) + (neighbour >>> 3 ^ accumulator << 4) ^ (primary ^ neighbour) + (delta[index & 3 ^ key] ^ accumulator);
    }

    public static final byte[] decrypt(byte input[], byte key[]) {
        if (input.length == 0) {
            return input;
        }
        // The original byte length is stored in an extra last word, so 5 input bytes give 3 words
        // and 12 output bytes.
        int[] words = toIntArray(input, true);
        int[] delta = toIntArray(key, false);
        int terminus;
        // A non-empty input always gets a length word, so it has at least two words.
        if ((terminus = words.length - 1) < 1) {
            // too small to encrypt, leave unencrypted
        } else {
            // Keys shorter than four words are padded with zero words; only the first four words
            // are ever indexed.
            if (delta.length < 4) {
                int k[] = new int[4];
                System.arraycopy(delta, 0, k, 0, delta.length);
                delta = k;
            }
            int accumulator = words[terminus];
            int primary = 0;
            int sum = 0;
            // For 3 words this gives 6 + 17 = 23 rounds.
            int rounds = 6 + (52 / (terminus + 1));
            while (rounds-- > 0) {
                int keyIndex;
                int index;
                int neighbor;
                // As a 32-bit int this adds 0x9E3779B9 each round.
                sum -= 1640531527;
                keyIndex = (sum >>> 2) & 3;
                index = 0;
                while (index < terminus) {
                    neighbor = words[index + 1];
                    accumulator = (words[index] += mix(sum, neighbor, accumulator, index, keyIndex, delta));
                    ++index;
                }
                neighbor = words[0];
                accumulator = (words[terminus] += mix(sum, neighbor, accumulator, index, keyIndex, delta));
            }
        }
        int neighbor = 0;
        int[] values = words;
        byte output[] = new byte[(terminus = words.length << 2)];
        for (int i = 0; i < terminus; ++i) {
            output[i] = (byte)(values[i >>> 2] >>> ((i & 3) << 3));
        }
        return output;
    }

    private static final int[] toIntArray(byte array[], boolean includeLength) {
        int output[];
        // Rounds the length up to whole words, so 5 bytes need 2 words, filled little-endian.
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
