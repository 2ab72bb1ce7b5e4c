/*
 * Encrypts strings with AES in CBC mode, using a key and IV read from MainActivity when the object
 * is built, and hex-encodes byte arrays. The constructor creates the key spec, IV spec and cipher
 * once. Because the cipher is created without padding, encrypt first pads the text to a 16-byte
 * multiple itself.
 */
package com.velvevo.tracker.Utils;

import com.velvevo.tracker.MainActivity;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    private String iv = MainActivity.getPkey();
    private String key = MainActivity.getSkey();
    private Cipher cipher;
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;
    static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };


    public AesEncryptor() {
        ivSpec = new IvParameterSpec(iv.getBytes());
        keySpec = new SecretKeySpec(key.getBytes(), "AES");

        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each byte becomes two lowercase hex characters, high nibble first, so the output is twice
     * the input length; masking before the shift avoids sign extension, so byte -1 (0xFF) gives
     * "ff".
     */
    public static String toHex(byte[] bytes) {
        char[] chars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; ++i)
        {
            chars[2 * i] = hexDigits[(bytes[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = hexDigits[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    // Pads with NUL characters until the encoded bytes fill whole AES blocks
    private static String padToBlockSize(String src) {
        int srcLength = src.getBytes().length;
        int blockSize = 16;
        // Always adds 1 to 16 characters: a 20-byte text gets 12 to reach 32, while an exact 32
        // gets a whole extra block of 16.
        int padLength = blockSize - (srcLength % blockSize);

        for (int i = 0; i < padLength; i++) {
            src += '\0';
        }

        return src;
    }

    public byte[] encrypt(String plaintext) throws Exception
    {
        if (plaintext == null || plaintext.length() == 0)
            throw new Exception("Empty string");

        try {
            // Re-initialising on every call restarts the cipher from ivSpec, so each call is
            // independent of earlier ones.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(padToBlockSize(plaintext).getBytes());
        } catch (Exception e)
        {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }
}
