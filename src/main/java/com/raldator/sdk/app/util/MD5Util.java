/*
 * Hashes a string with MD5 into a lowercase hex string, returning null when the input is null or
 * hashing throws.
 */
package com.raldator.sdk.app.util;

import java.security.MessageDigest;

public class MD5Util {
	public static final String MD5(String s) {
        try {
            byte[] btInput=s.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
            int val = md[i] & 0xff;
                // Pads single-digit values so the result stays 32 characters: byte 0x0A gives "0a"
                // rather than "a", and the mask above turns byte -1 into 255, "ff".
                if (val < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(val));
             }
            return sb.toString();
        } catch (Exception e) {
            return null;
         }
   } 
}
