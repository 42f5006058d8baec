// Stand-in: the SDK's obfuscated name for android-async-http's RequestHandle
// (com.loopj.android:android-async-http): the handle of one request sent.
package com.zaltatro.svapm.b;

import com.loopj.android.http.RequestHandle;

public class m {
    final RequestHandle handle;

    m(RequestHandle handle) {
        this.handle = handle;
    }
}
