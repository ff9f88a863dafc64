package com.rennetec.library;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

// Decrypts a tag's encrypted text payload: password-based DES, the payload passphrase as password, the tag id as salt
public class PayloadCipher {
    private static final int ITERATIONS = 19;
    private final byte[] salt;
    private final String passphrase;

    public PayloadCipher(byte[] salt, String passphrase) {
        this.salt = salt;
        this.passphrase = passphrase;
    }

    public String decrypt(String encrypted) throws Exception {
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(passphrase.toCharArray()));
        Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
        cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, ITERATIONS));
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
    }
}
