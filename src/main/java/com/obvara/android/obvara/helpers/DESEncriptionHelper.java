/*
 * Encrypts and decrypts strings with a DES key built from a password, producing and accepting
 * Base64 text. The charset, algorithm name and Base64 flags are mutable fields that are read on
 * every call, so a value only round-trips when encrypt and decrypt run with the same settings.
 * Every failure is logged locally and to Crashlytics and turns into a null result.
 */
package com.obvara.android.obvara.helpers;

import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESEncriptionHelper {

    private String charsetName = "UTF8";
    private String algorithm = "DES";
    private int base64Mode = Base64.DEFAULT;

    public String getCharsetName() {
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public int getBase64Mode() {
        return base64Mode;
    }

    public void setBase64Mode(int base64Mode) {
        this.base64Mode = base64Mode;
    }

    /**
     * Returns null when either argument is null or when any step throws. DESKeySpec uses the first
     * 8 bytes of the password and throws InvalidKeyException for fewer, so a short password also
     * yields null.
     */
    public String encrypt(String keyPassword, String text) {
        String encryptedText = null;

        if (keyPassword == null || text == null) {
            return null;
        }

        try {

            DESKeySpec keySpec = new DESKeySpec(keyPassword.getBytes(charsetName));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            SecretKey key = keyFactory.generateSecret(keySpec);

            byte[] clearText = text.getBytes(charsetName);
            // A bare algorithm name makes the provider choose its default mode and padding.
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedText = Base64.encodeToString(cipher.doFinal(clearText), base64Mode);

        } catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return encryptedText;
    }


    /**
     * Reverses encrypt. Null arguments, Base64 that will not decode, a wrong key or corrupt data
     * all end in null.
     */
    public String decrypt(String keyPassword, String encryptedText) {
        String text = null;
        if (keyPassword == null || encryptedText == null) {
            return null;
        }

        try {
            byte[] encrypedPwdBytes = Base64.decode(encryptedText, base64Mode);
            DESKeySpec keySpec = new DESKeySpec(keyPassword.getBytes(charsetName));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypedValueBytes = (cipher.doFinal(encrypedPwdBytes));
            text = new String(decrypedValueBytes);

        }
        catch (Exception e) {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
        return text;
    }

}
