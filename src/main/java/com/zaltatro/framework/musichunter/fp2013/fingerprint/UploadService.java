package com.zaltatro.framework.musichunter.fp2013.fingerprint;

import c.b_2;
import c.c.o;
import c.c.u;

import okhttp3.RequestBody;

import java.util.Map;

/**
 * Sends one audio chunk with a parameter map; the reply arrives as a String.
 */
public interface UploadService{
    @o
    b_2<String> uploadFingerprint(@u Map<String, String> params, @c.c.a_2 RequestBody bytes);
}
