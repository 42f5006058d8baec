// Stand-in for the callback type of the phone maker's audio kit (not served by any registry).
package com.huawei.b.b.a;

/** Receives the audio kit's result codes (0 connected; 2, 4, 5, 6 disconnected or unavailable; 1000 feature ready). */
public interface e_2 {
    void onResult(int resultCode);
}
