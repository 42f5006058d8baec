package com.jcraft.jzlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DataZipUtilTest {

    @Test
    public void zipsAndUnzipsBack() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            sb.append("song-").append(i % 7).append(';');
        }
        byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
        byte[] zipped = DataZipUtil.zip(data, 0);
        assertTrue(zipped.length < data.length / 4);
        assertTrue((zipped[0] & 0x0f) == 8); // zlib header: deflate
        assertArrayEquals(data, DataZipUtil.unZip(zipped));
    }
}
