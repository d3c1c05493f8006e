/*
 * Encrypts strings with DES under a single key that is built once when the class loads, and
 * returns the ciphertext as Base64 text.
 */
package com.Tellalor;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SimpleCrypto {

    /** The DES key: eight bytes, shared with the game's server. */
    public static final String KEY = "5x5Board";

    /**
     * Stays null if key setup throws, because the static block swallows the exception; encrypt
     * then fails at cipher.init and returns null.
     */
    private static SecretKey key = null;

    static {
        try {
            DESKeySpec desKeySpec = new DESKeySpec(KEY.getBytes("UTF8"));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            key = factory.generateSecret(desKeySpec);
        } catch (Exception e) {
        }
    }

    public static String encrypt(String cleartext) {

        String codedtext = null;

        try {
            byte[] cleartextBytes = cleartext.getBytes("UTF8");
            // Giving the algorithm name alone leaves the mode and padding to the provider's
            // defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] codedText = cipher.doFinal(cleartextBytes);

            // NO_WRAP keeps the Base64 output on one line with no trailing newline. Any exception
            // along the way, including one from a null cleartext, yields a null result.
            codedtext = new String(Base64.encode(codedText, Base64.NO_WRAP), "UTF8");
        } catch (Exception e) {
        }

        return codedtext;
    }
}
