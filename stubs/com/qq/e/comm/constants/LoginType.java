/* Stand-in for part of the bundled ad SDK (its request parameters), which is not in the first commit: the platform a user signed in with, passed along with an ad request. */
package com.qq.e.comm.constants;

public enum LoginType {
    Unknow, WeiXin, QQ
}
