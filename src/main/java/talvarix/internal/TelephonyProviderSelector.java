package talvarix.internal;

import android.content.Context;
import android.os.Bundle;

import com.android.internal.telephony.ITelephony;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class TelephonyProviderSelector extends AbstractTypedHolder<ActionContract.TelephonyCallback> implements ActionContract.TelephonyCallback {
    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final CallResult<ITelephony> execute(Context context, int i, Bundle bundle) {
        ActionContract.TelephonyCallback execute;
        if (SecurityGuard.isBlocked()) {
            return new CallResult<>(-3, null);
        }
        switch (bundle.getInt("model_case_id")) {
            case 3301:
                execute = new SystemServiceTelephonyFetcher();
                break;
            case 3302:
                execute = new MethodInvokeTelephonyFetcher();
                break;
            case 3303:
                execute = new ParamInvokeTelephonyFetcher();
                break;
            case 3304:
                execute = new ServiceNameTelephonyFetcher();
                break;
            case 3305:
                execute = new DirectTelephonyFetcher();
                break;
            default:
                execute = null;
                break;
        }
        if (execute == null) {
            return new CallResult<>(-3, null);
        }
        return execute.execute(context, i, bundle);
    }

    @SdkMark(code = 58)
    public final class DirectTelephonyFetcher extends BaseDescriptor implements ActionContract.TelephonyCallback {

        public DirectTelephonyFetcher() {
            super(3305, null, null);
        }

        @Override
        public final CallResult<ITelephony> execute(Context context, int i, Bundle bundle) {
            if (SecurityGuard.isBlocked()) {
                return new CallResult<>(-1, null);
            }
            ITelephony iTelephony;
            int result;
            try {
                iTelephony = TelephonyServiceFetcher.getITelephony(context);
                result = 0;
            } catch (Throwable ignored) {
                iTelephony = null;
                result = -1;
            }
            return new CallResult<>(result, iTelephony);
        }
    }

    @SdkMark(code = 58)
    public final class MethodInvokeTelephonyFetcher extends BaseDescriptor implements ActionContract.TelephonyCallback {

        public MethodInvokeTelephonyFetcher() {
            super(3302, new String[]{"service_name", "method_name"}, new int[]{2102277, 2102277});
        }

        @Override
        public final CallResult<ITelephony> execute(Context context, int i, Bundle bundle) {
            ITelephony iTelephony;
            int result;
            if (SecurityGuard.isBlocked()) {
                return new CallResult<>(-1, null);
            }
            String serviceName = bundle.getString("service_name");
            try {
                iTelephony = (ITelephony) ReflectionInvoker.invokeMethodOn(ReflectionInvoker.newInstanceOf(serviceName, new Object[]{context}), bundle.getString("method_name"), null);
                result = 0;
            } catch (Throwable ignored) {
                iTelephony = null;
                result = -1;
            }
            return new CallResult<>(result, iTelephony);
        }
    }

    @SdkMark(code = 58)
    public final class ParamInvokeTelephonyFetcher extends BaseDescriptor implements ActionContract.TelephonyCallback {

        public ParamInvokeTelephonyFetcher() {
            super(3303, new String[]{"service_name", "method_name", "invoke_param_types", "invoke_param_values", "invoke_param_froms"}, new int[]{2102277, 2102277, 2102278, 2102278, 2102276});
        }

        @Override
        public final CallResult<ITelephony> execute(Context context, int i, Bundle bundle) {
            int result;
            if (SecurityGuard.isBlocked()) {
                return new CallResult<>(-1, null);
            }
            String serviceName = bundle.getString("service_name");
            String methodName = bundle.getString("method_name");
            String[] paramTypes = bundle.getStringArray("invoke_param_types");
            String[] paramValues = bundle.getStringArray("invoke_param_values");
            boolean[] paramFroms = bundle.getBooleanArray("invoke_param_froms");
            // Values that a parameter may take from the caller, selected by index
            Object[] callerArgs = {context, Integer.valueOf(i)};
            if (paramTypes.length != paramValues.length) {
                return new CallResult<>(-1, null);
            }
            Object[] invokeArgs = new Object[paramTypes.length];
            for (int i2 = 0; i2 < invokeArgs.length; i2++) {
                if (paramFroms[i2]) {
                    invokeArgs[i2] = callerArgs[Integer.parseInt(paramValues[i2])];
                } else if (paramTypes[i2].equals("STRING")) {
                    invokeArgs[i2] = paramValues[i2];
                } else if (paramTypes[i2].equals("INT")) {
                    invokeArgs[i2] = Integer.parseInt(paramValues[i2]);
                } else if (paramTypes[i2].equals("BOOLEAN")) {
                    invokeArgs[i2] = Boolean.parseBoolean(paramValues[i2]);
                }
            }
            ITelephony iTelephony = null;
            try {
                iTelephony = (ITelephony) ReflectionInvoker.invokeMethodOn(ReflectionInvoker.newInstanceOf(serviceName, new Object[]{context}), methodName, invokeArgs);
                result = 0;
            } catch (Throwable ignored) {
                result = -1;
            }
            return new CallResult<>(result, iTelephony);
        }
    }

    @SdkMark(code = 58)
    public final class ServiceNameTelephonyFetcher extends BaseDescriptor implements ActionContract.TelephonyCallback {

        public ServiceNameTelephonyFetcher() {
            super(3304, new String[]{"service_name"}, new int[]{2102277});
        }

        @Override
        public final CallResult<ITelephony> execute(Context context, int i, Bundle bundle) {
            ITelephony telephony;
            int result;
            if (SecurityGuard.isBlocked()) {
                return new CallResult<>(-1, null);
            }
            String serviceName = bundle.getString("service_name");
            try {
                telephony = ITelephony.Stub.asInterface(ServiceManagerHelper.getService(serviceName));
                result = 0;
            } catch (Throwable ignored) {
                telephony = null;
                result = -1;
            }
            return new CallResult<>(result, telephony);
        }
    }

    @SdkMark(code = 58)
    public final class SystemServiceTelephonyFetcher extends BaseDescriptor implements ActionContract.TelephonyCallback {
        public SystemServiceTelephonyFetcher() {
            super(3301, new String[]{"service_name", "method_name", "is_declared"}, new int[]{2102277, 2102277, 2102275});
        }

        @Override
        public final CallResult<ITelephony> execute(Context context, int i, Bundle bundle) {
            Object telephonyObject;
            int result;
            if (SecurityGuard.isBlocked()) {
                return new CallResult<>(-1, null);
            }
            String serviceName = bundle.getString("service_name");
            String methodName = bundle.getString("method_name");
            boolean declared = bundle.getBoolean("is_declared", true);
            ITelephony iTelephony = null;
            try {
                Object systemService = context.getSystemService(serviceName);
                if (declared) {
                    telephonyObject = ReflectionUtils.invokeDeclaredMethodAuto(systemService, methodName, null);
                } else {
                    telephonyObject = ReflectionUtils.invokeMethod(systemService, methodName, null, null);
                }
                iTelephony = (ITelephony) telephonyObject;
                result = 0;
            } catch (Throwable ignored) {
                result = -1;
            }
            return new CallResult<>(result, iTelephony);
        }
    }
}
