package com.g.crypto.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherTest {

    @Test
    public void aesHexEncryptsToHexAndDecryptsBack() {
        String clear = "device=123;user=\u00e9t\u00e9";
        String hex = AesHexCipher.encrypt(clear);
        assertTrue(hex.matches("[0-9A-F]+"));
        assertEquals(0, hex.length() % 32);
        assertFalse(hex.contains(clear));
        assertEquals(clear, AesHexCipher.decrypt(hex));
    }

    @Test
    public void rc4TransformIsItsOwnInverse() {
        byte[] clear = "a stream of text".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = Rc4Cipher.transform(clear.clone());
        assertNotEquals(new String(clear, StandardCharsets.UTF_8), new String(sealed, StandardCharsets.UTF_8));
        assertArrayEquals(clear, Rc4Cipher.transform(sealed));
    }
}
