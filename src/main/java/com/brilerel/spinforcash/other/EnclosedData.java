/*
 * Turns a string into the bytes of the platform's default charset, then into lowercase hex with
 * two digits per byte.
 */
package com.brilerel.spinforcash.other;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EnclosedData {
    private static IvParameterSpec ivspec;
    private static SecretKeySpec keyspec;
    private static Cipher cipher;
    public static byte[] enclosed(String data)throws Exception{
        // Returns the raw bytes unchanged.
        return data.getBytes();
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return null;
        String str = "";
        for (int i = 0, length = bytes.length; i < length; i++) {

            // Values below 0x10 get a leading zero; for example, 0x0a gives "0a" and 0xff gives
            // "ff".
            if ((bytes[i] & 0xff) < 0x10) str = str + "0" + Integer.toHexString
                    (bytes[i] & 0xff);//这里需要字符串累加一个0
            else {
                str = str + Integer.toHexString(bytes[i] & 0xff);//这里就是转换成16进制
            }
        }
        return str;
    }
}
