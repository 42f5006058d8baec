package com.brarofen.upgradesdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sdk.SdkLoadIndicator_10;
import sdk.SdkMark;

/** MD5 digests as lower-case hex, of a signing certificate or of a whole package file. */
@SdkMark(code = 10)
public class MD5Util {
  static {
    SdkLoadIndicator_10.trigger();
  }

  private static MessageDigest md5() {
    try {
      return MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String toHex(byte[] digest) {
    StringBuilder sb = new StringBuilder(digest.length * 2);
    for (byte b : digest) {
      sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    return sb.toString();
  }

  public static String computeMd5forPkg(byte[] certificate) {
    return toHex(md5().digest(certificate));
  }

  /** Reads the stream to its end; the caller closes it. */
  public static String md5Digest(InputStream input) throws IOException {
    MessageDigest digest = md5();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = input.read(buffer)) != -1) {
      digest.update(buffer, 0, n);
    }
    return toHex(digest.digest());
  }
}
