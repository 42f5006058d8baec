package com.zaltatro.svapm.core.statistics.cscc.util;

import com.zaltatro.svapm.common.utils.Encoder;

/**
 * The MD5 signature of a request's bytes, as hex text.
 */
public class Digest {
    public String digest(byte[] data) {
        return Encoder.encode(data);
    }
}
