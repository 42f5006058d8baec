/* Stand-in for part of the bundled ad SDK (its splash order info), which is not in the first commit: the sub-types a splash ad comes in. The stand-in SDK serves no ad. */
package com.qq.e.comm.pi;

public interface SOI {
    enum AdSubType {
        NORMAL, VIDEO
    }
}
