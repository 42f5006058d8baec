// Stand-in: the SDK's obfuscated name for android-async-http's RequestParams
// (com.loopj.android:android-async-http).
package com.zaltatro.svapm.b;

import com.loopj.android.http.RequestParams;

public class n extends RequestParams {
}
