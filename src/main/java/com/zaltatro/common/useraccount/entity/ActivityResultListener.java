package com.zaltatro.common.useraccount.entity;

import android.content.Intent;

/** Told the result that an account screen's activity got back (a partner sign-in, a phone check). */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
