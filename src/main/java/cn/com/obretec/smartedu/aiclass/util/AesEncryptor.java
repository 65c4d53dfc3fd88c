package cn.com.obretec.smartedu.aiclass.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption
 */
public class AesEncryptor {

    /**
     * Use secret key to encrypt orginal message with AES
     *
     * @param originalMessage Orginal message
     * @param secretKey       Secret key
     * @return Encrypted message, Base64 encoded, or null on failure
     */
    public static String encrypt(String originalMessage, String secretKey) {
        String encryptedMessage = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            byte[] cleartext = originalMessage.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            encryptedMessage = Base64Encoder.encode(cipher.doFinal(cleartext));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            return null;
        }
        return encryptedMessage;
    }
}
