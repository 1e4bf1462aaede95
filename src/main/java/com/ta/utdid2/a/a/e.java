/*
 * Applies an RC4-style stream cipher with a key fixed in the code. The public method builds a
 * fresh 256-entry permutation from the key string and then XORs each input byte with the
 * keystream. Because every call starts from a fresh state, applying it twice restores the bytes.
 * The input array is changed in place and returned, and a null input gives null.
 */
package com.ta.utdid2.a.a;

public class e {

    public static byte[] a(byte[] target) {
        byte[] result = null;
        if (target != null) {
            a state = a("QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK");
            if (state != null) {
                result = a(target, state);
            }
        }
        return result;
    }

    private static a a(String key) {
        if (key == null) {
            return null;
        }

        a state = new a();

        // initialise the permutation
        for (int index = 0; index < 256; index++) {
            state.a[index] = index;
        }

        // initialise the two stream indexes
        state.b = 0;
        state.c = 0;

        // key scheduling: j = (key[k] + s[i] + j) % 256, cycling through the key characters
        int keyIndex = 0;
        int j = 0;
        // An empty key throws at charAt, and the catch turns that into a null state.
        try {
            for (int index = 0; index < 256; index++) {
                j = (key.charAt(keyIndex) + state.a[index] + j) % 256;
                int temp = state.a[index];
                state.a[index] = state.a[j];
                state.a[j] = temp;
                keyIndex++;
                keyIndex %= key.length();
            }
            return state;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] a(byte[] target, a state) {
        if (target == null || state == null) {
            return null;
        }

        // The indexes are read from the state and saved back into it, so further calls with the
        // same state continue one keystream instead of restarting it.
        int i = state.b;
        int j = state.c;
        for (int index = 0; index < target.length; index++) {
            i++;
            i %= 256;
            j = (state.a[i] + j) % 256;
            int temp = state.a[i];
            state.a[i] = state.a[j];
            state.a[j] = temp;
            int t = (state.a[i] + (state.a[j])) % 256;
            // The byte cast keeps the low eight bits of the int XOR, so sign extension of negative
            // input bytes does not change the result.
            target[index] = (byte) (state.a[t] ^ target[index]);
        }

        state.b = i;
        state.c = j;
        return target;
    }

    static class a {
        // indexes
        public int b;
        public int c;
        // state array
        public int[] a = new int[256];

        private a() {
        }
    }
}
