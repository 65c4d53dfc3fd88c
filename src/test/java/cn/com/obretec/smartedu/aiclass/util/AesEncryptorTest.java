package cn.com.obretec.smartedu.aiclass.util;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AesEncryptorTest {

    /** The login sends the password AES-encrypted with the appKey the server handed out. */
    @Test
    public void passwordDecryptsWithTheAppKey() throws Exception {
        String appKey = "0123456789abcdef";
        String sent = AesEncryptor.encrypt("学生密码-password-long-enough-for-several-blocks", appKey);

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(appKey.getBytes(), "AES"));
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(sent));
        assertEquals("学生密码-password-long-enough-for-several-blocks", new String(plain, "utf-8"));
    }
}
