/*
 * Applies the RC4 stream cipher with one fixed key: the static block runs the key schedule once,
 * and crypt XORs data with a keystream generated from a fresh copy of that schedule.
 */
package com.zaltavia.statistics.util;

public class Rc4Cipher {

    private final static byte sBox[];

    static {
        String keyString = "RC4_KEY_PLACEHOLDER";
        byte key[] = keyString.getBytes();

        sBox = new byte[256];

        for (int i = 0; i < 256; i++) {
            sBox[i] = (byte) i;
        }

        int j = 0;

        if (key == null || key.length == 0)
            throw new NullPointerException();

        for (int i = 0, keyIdx = 0; i < 256; i++) {
            // + binds tighter than &, so this is (key byte + sBox[i] + j) mod 256.
            j = (key[keyIdx] & 0xff) + (sBox[i] & 0xff) + j & 0xff;
            byte tmp = sBox[i];

            sBox[i] = sBox[j];
            sBox[j] = tmp;

            keyIdx = (keyIdx + 1) % key.length;
        }

    }


    public static byte[] crypt(byte[] data) {
        byte[] sBoxTmp = new byte[256];
        // Working on a copy leaves sBox untouched, so every call starts from the same state;
        // crypt(crypt(x)) returns x, and concurrent calls share nothing mutable.
        System.arraycopy(sBox, 0, sBoxTmp, 0, 256);
        int i = 0, j = 0;
        byte[] k;
        if (data == null)
            return null;
        k = new byte[data.length];

        for (int n = 0; n < data.length; n++) {
            i = i + 1 & 0xff;
            j = (sBoxTmp[i] & 0xff) + j & 0xff;
            byte tmp = sBoxTmp[i];
            sBoxTmp[i] = sBoxTmp[j];
            sBoxTmp[j] = tmp;
            int k1 = (sBoxTmp[i] & 0xff) + (sBoxTmp[j] & 0xff) & 0xff;
            k[n] = (byte) (data[n] ^ sBoxTmp[k1]);
        }

        return k;
    }

}
