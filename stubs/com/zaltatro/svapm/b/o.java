// Stand-in: the SDK's obfuscated name for android-async-http's ResponseHandlerInterface
// (com.loopj.android:android-async-http); every response handler of the svapm HTTP client is one.
package com.zaltatro.svapm.b;

import com.loopj.android.http.ResponseHandlerInterface;

public interface o extends ResponseHandlerInterface {
}
