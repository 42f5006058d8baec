package com.zaltatro.common.useraccount.utils;

/** Hears the answer of an account check (for a phone-bind check, a Boolean: whether a phone is bound). */
public interface AccountCallback {
    void onResult(Object result);
}
