/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as lowercase hex. encrypt turns UTF-8 text into hex through bytesToHex, and decrypt
 * reverses this through hexToBytes. Both return null on null or empty input and on any cipher
 * error.
 */
package com.raldator.sdk.app.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiCrypter {

	/**
	 * 加密
	 */
    public static String encrypt(String content, String key, String iv) {

	        // Null or empty content yields null rather than an encrypted empty string.
	        if (content == null || content.length() == 0) {
	            return null;
	        }

	        byte[] encrypted = null;

	        try {
	            // key and iv are converted with the platform default charset. AES needs a key of
	            // 16, 24 or 32 bytes and CBC needs a 16-byte IV; otherwise init throws and the
	            // result is null.
	            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
	            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
	            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
	            encrypted = cipher.doFinal(content.getBytes("UTF-8"));
	        } catch (Exception e) {
                e.getMessage();
	        }
	        
	        // encrypted stays null after an exception, and bytesToHex(null) returns null.
	        return bytesToHex(encrypted);
    }

    /**
     * 解密
     */
    public static String decrypt(String content, String key, String iv) {

    	if (content == null || content.length() == 0) {
            return null;
        }

        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // Invalid hex, a wrong key or bad padding all end in the catch, and the method returns
            // null.
            byte[] decrypted = cipher.doFinal(hexToBytes(content));
            
            return new String(decrypted);
        } catch (Exception e) {
            e.getMessage();

        }

        return null;
    }
    
    /**
     * 字节数组转16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {

        if (bytes == null) {
            return null;
        }

        String hexString = "";

        // Each byte is masked to 0-255 and written as two lowercase hex digits, with a leading
        // zero below 0x10. For example, byte 5 gives "05" and byte -1 gives "ff".
        for (int i = 0, length = bytes.length; i < length; i++) {
            if ((bytes[i] & 0xff) < 0x10) {
                hexString += "0";
            	hexString += Integer.toHexString(0xFF & bytes[i]);
            } else {
            	hexString += Integer.toHexString(0xFF & bytes[i]);
            }
        }
                
        return hexString;
    }

    /**
     * 16进制字符串转字节数组
     */
    public static byte[] hexToBytes(String str) {

        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            // Reads the string in pairs of digits, and an odd-length string drops its last
            // character. For example, "0a1f" gives {0x0a, 0x1f}. A pair that is not hex throws
            // NumberFormatException.
            int length = str.length() / 2;

            byte[] buffer = new byte[length];

        	for (int i = 0; i < length; i ++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            }

            return buffer;
        }
	    }
}
