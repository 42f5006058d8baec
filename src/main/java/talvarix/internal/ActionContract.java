/*
 * Declares six single-method callback shapes, each returning a CallResult that wraps its value.
 * They cover an ITelephony per SIM slot, a Boolean, an Integer, and a list of Integers, plus an
 * Integer or String chosen by an extra int flag. The Bundle carries the call's arguments, and a
 * Context is passed wherever the callback needs the host.
 */
package talvarix.internal;

import android.content.Context;
import android.os.Bundle;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;

import sdk.SdkMark;

@SdkMark(code=58)
public interface ActionContract {

    @SdkMark(code=58)
    interface TelephonyCallback {
        CallResult<ITelephony> execute(Context ctx, int slot, Bundle args);
    }

    @SdkMark(code=58)
    interface BoolCallback {
        CallResult<Boolean> execute(Bundle args);
    }

    @SdkMark(code=58)
    interface IntCallback {
        CallResult<Integer> execute(Context ctx, Bundle args);
    }

    @SdkMark(code=58)
    interface ListCallback {
        CallResult<ArrayList<Integer>> execute(Context ctx, Bundle args);
    }

    @SdkMark(code=58)
    interface IndexedIntCallback {
        CallResult<Integer> execute(int flag, Context ctx, Bundle args);
    }

    @SdkMark(code=58)
    interface IndexedStringCallback {
        CallResult<String> execute(int flag, Context ctx, Bundle args);
    }
}
