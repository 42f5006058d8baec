/*
 * Stand-in for the OPPO push SDK's registration callback (com.heytap.mcssdk.c, shipped obfuscated).
 */
package com.heytap.mcssdk.c;

public interface b_2 {
    /** The result of a registration: 0 and the registration id on success. */
    void a(int code, String regId);
}
