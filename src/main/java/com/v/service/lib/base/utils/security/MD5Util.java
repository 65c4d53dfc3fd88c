/*
 * Hex-encoded MD5 hashing in two forms: getEnMd5 returns a plain 32-character lowercase digest,
 * while getEnRandomMd5 prepends 12 random salt bytes to the digest of salt plus UTF-8 text and
 * encodes all 28 bytes as 56 uppercase hex characters. validEnRandomMd5 checks text against such a
 * salted string by decoding the salt from its first 24 characters, recomputing the same encoding
 * and comparing the results.
 */
package com.v.service.lib.base.utils.security;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class MD5Util {
    private static final Integer SALT_LENGTH = 12;
    private static final String HEX_NUMS_STR = "0123456789ABCDEF";

    /**
     * Each byte is masked to 0..255 and padded to two digits, e.g. 0x0A gives "a", then "0a", then
     * "0A", so output is twice the input length.
     */
    private static String byteToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String str = Integer.toHexString(bytes[i] & 0xFF);
            if (str.length() == 1) {
                str = "0" + str;
            }
            sb.append(str.toUpperCase());
        }
        return sb.toString();
    }

    public static String getEnMd5(String paramString) {
        StringBuffer hex = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Uses the platform default charset; null input throws inside the try, so an empty
            // string is returned.
            byte[] bytes = md5.digest(paramString.getBytes());
            for (int i = 0; i < bytes.length; i++) {
                int temp = bytes[i] & 0xFF;
                int highNibble = temp >> 4;
                int lowNibble = temp & 0x0F;
                // Each nibble becomes one lowercase digit, e.g. 0xA5 gives "a" then "5".
                String str1 = Integer.toString(highNibble, 16);
                hex.append(str1);
                String str2 = Integer.toString(lowNibble, 16);
                hex.append(str2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex.toString();
    }

    public static String getEnRandomMd5(String paramString) {
        SecureRandom random = new SecureRandom();
        byte[] localByte = new byte[SALT_LENGTH];
        // A fresh salt per call makes the same text produce a different string each time, so
        // results can only be checked with validEnRandomMd5.
        random.nextBytes(localByte);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(localByte);
            md.update(paramString.getBytes("UTF-8"));
            byte[] digest = md.digest();
            byte[] byRes = new byte[localByte.length + digest.length];
            System.arraycopy(localByte, 0, byRes, 0, localByte.length);
            System.arraycopy(digest, 0, byRes, localByte.length, digest.length);
            return byteToHexString(byRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] hexStringToByte(String paramString) {
        // Expects the uppercase digits produced by byteToHexString; two characters form one byte
        // and an odd trailing character is dropped.
        int i = paramString.length() / 2;
        byte[] arrayOfByte = new byte[i];
        char[] arrayOfChar = paramString.toCharArray();
        for (int j = 0; j < i; j++) {
            int k = j * 2;
            int m = HEX_NUMS_STR.indexOf(arrayOfChar[k]) << 4;
            int n = HEX_NUMS_STR.indexOf(arrayOfChar[(k + 1)]);
            arrayOfByte[j] = (byte) (m | n);
        }
        return arrayOfByte;
    }

    public static boolean validEnRandomMd5(String paramString1, String paramString2) {
        boolean flag = false;
        try {
            byte[] bytes =hexStringToByte(paramString1);
            byte[] byRandom = new byte[SALT_LENGTH];
            // Input decoding to fewer than 12 bytes makes arraycopy throw, which is caught and
            // yields false.
            System.arraycopy(bytes, 0, byRandom, 0, byRandom.length);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(byRandom);
            md.update(paramString2.getBytes("UTF-8"));
            byte[] digest = md.digest();

            byte[] byRes = new byte[byRandom.length + digest.length];
            System.arraycopy(byRandom, 0, byRes, 0, byRandom.length);
            System.arraycopy(digest, 0, byRes, byRandom.length, digest.length);

            String md5PlusRandomText = byteToHexString(byRes);
            // MessageDigest.isEqual compares the whole rebuilt string with the given one byte for
            // byte.
            flag = MessageDigest.isEqual(md5PlusRandomText.getBytes("UTF-8"), paramString1.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

}
