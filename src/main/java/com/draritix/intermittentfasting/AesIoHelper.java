package com.draritix.intermittentfasting;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the files under IFData/. Encrypt gives one line of upper-case hex: a random 16-byte IV,
 * then the AES/CBC/PKCS5Padding cipher text of the UTF-8 bytes. Decrypt reverses it. Errors are
 * thrown to the caller, which reads and saves inside its own try block.
 */
public class AesIoHelper {

    /**
     * The same key for every start of the app, so that what one start writes the next one reads.
     */
    private static final byte[] KEY = "IFData@draritix!".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String Encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return HexConverterHelper.byteArrayToHexString(out);
    }

    public static String Decrypt(String hexText) throws Exception {
        byte[] data = HexConverterHelper.hexStringToBytes(hexText);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
