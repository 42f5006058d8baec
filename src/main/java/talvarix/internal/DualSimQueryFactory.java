package talvarix.internal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkMark;

/**
 * Runs a cloud solution for a dual-SIM query: the Bundle names the call by reflection, either a
 * method of a system service ("service", "method") or a static method of a class ("class",
 * "method"), and the query's own arguments (the SIM index, the permission type) are passed to it.
 * The answer comes back as a CallResult: 0 and the value, or a negative code and a safe value.
 */
@SdkMark(code = 58)
public final class DualSimQueryFactory {
    static final int ERR_NO_RECIPE = -1;
    static final int ERR_CALL_FAILED = -2;
    static final int ERR_WRONG_TYPE = -3;

    private DualSimQueryFactory() {
    }

    /** The raw answer of the Bundle's call, or a failure code. */
    static CallResult<Object> call(Context context, Bundle bundle, Object... args) {
        String method = bundle.getString("method");
        if (TextUtils.isEmpty(method)) {
            return new CallResult<Object>(ERR_NO_RECIPE, null);
        }
        try {
            String service = bundle.getString("service");
            if (!TextUtils.isEmpty(service)) {
                if (context == null) {
                    return new CallResult<Object>(ERR_NO_RECIPE, null);
                }
                Object target = context.getSystemService(service);
                if (target == null) {
                    return new CallResult<Object>(ERR_NO_RECIPE, null);
                }
                return new CallResult<Object>(0, ReflectionInvoker.invokeMethodOn(target, method, args));
            }
            String className = bundle.getString("class");
            if (TextUtils.isEmpty(className)) {
                return new CallResult<Object>(ERR_NO_RECIPE, null);
            }
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i] instanceof Integer ? Integer.TYPE
                        : args[i] instanceof Boolean ? Boolean.TYPE
                        : args[i] instanceof Context ? Context.class : args[i].getClass();
            }
            return new CallResult<Object>(0, Class.forName(className).getMethod(method, types).invoke(null, args));
        } catch (Throwable t) {
            return new CallResult<Object>(ERR_CALL_FAILED, null);
        }
    }

    static <T> CallResult<T> typed(CallResult<Object> raw, Class<T> type, T fallback) {
        if (raw.code != 0) {
            return new CallResult<T>(raw.code, fallback);
        }
        if (!type.isInstance(raw.value)) {
            return new CallResult<T>(ERR_WRONG_TYPE, fallback);
        }
        return new CallResult<T>(0, type.cast(raw.value));
    }

    public static CallResult<ITelephony> queryTelephony(Context context, int simIndex, Bundle bundle) {
        return typed(call(context, bundle, simIndex), ITelephony.class, null);
    }

    public static CallResult<String> queryStringField(int simIndex, Context context, Bundle bundle) {
        return typed(call(context, bundle, simIndex), String.class, null);
    }

    /** The slots as a list of indexes; an int array answer is turned into one. */
    public static CallResult<ArrayList<Integer>> queryIntList(Context context, Bundle bundle) {
        CallResult<Object> raw = call(context, bundle);
        if (raw.code != 0) {
            return new CallResult<ArrayList<Integer>>(raw.code, null);
        }
        ArrayList<Integer> slots = new ArrayList<Integer>();
        if (raw.value instanceof int[]) {
            for (int slot : (int[]) raw.value) {
                slots.add(slot);
            }
        } else if (raw.value instanceof List) {
            for (Object slot : (List<?>) raw.value) {
                if (slot instanceof Integer) {
                    slots.add((Integer) slot);
                }
            }
        } else {
            return new CallResult<ArrayList<Integer>>(ERR_WRONG_TYPE, null);
        }
        return new CallResult<ArrayList<Integer>>(0, slots);
    }

    public static CallResult<Boolean> queryBooleanValue(Bundle bundle) {
        return typed(call(null, bundle), Boolean.class, Boolean.FALSE);
    }

    public static CallResult<Integer> queryIntegerValue(Context context, Bundle bundle) {
        return typed(call(context, bundle), Integer.class, -1);
    }

    /** A permission-type query; the answer is the permission state for that type. */
    public static CallResult<Integer> queryInt(Context context, int permissionType, Bundle bundle) {
        return typed(call(context, bundle, permissionType), Integer.class, 2);
    }
}
