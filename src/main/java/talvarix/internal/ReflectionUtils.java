package talvarix.internal;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ReflectionUtils {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public static Object invokeByCode(int methodCode, String className, String methodName, Context context, int i) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (className != null && methodCode >= 0) {
            switch (methodCode) {
                case 1:
                    return context.getSystemService(className);
                case 2:
                    return invokeStaticMethod(className, methodName, null);
                case 3:
                    return invokeStaticMethod(className, methodName, new Object[]{Integer.valueOf(i)});
                case 4:
                    return invokeStaticMethod(className, methodName, new Object[]{context});
                case 5:
                    return newInstance2(className, null);
                case 6:
                    return newInstance2(className, new Object[]{Integer.valueOf(i)});
                case 7:
                    return newInstance2(className, new Object[]{context});
            }
        }
        return null;
    }

    public static Object invokeMethod(Object invokee, String methodName, Class<?>[] parameterTypes, Object[] parameters) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = invokee.getClass().getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(invokee, parameters);
    }

    public static Object invokeMethodAuto(Object invokee, String methodName, Object[] parameters) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethod(invokee, methodName, toParamTypes(parameters), parameters);
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] parameters) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeStaticMethodWithTypes(className, methodName, parameters, toParamTypes(parameters));
    }

    private static Object invokeStaticMethodWithTypes(String className, String methodName, Object[] parameters, Class<?>[] parameterTypes) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        return clazz.getDeclaredMethod(methodName, parameterTypes).invoke(clazz, parameters);
    }

    public static Object newInstance2(String className, Object[] parameters) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return Class.forName(className).getConstructor(toParamTypes(parameters)).newInstance(parameters);
    }

    public static Object invokeMethodByFlag(boolean declared, Object invokee, String methodName, Object[] parameters) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (declared) {
            return invokeDeclaredMethodAuto(invokee, methodName, parameters);
        }
        return invokeMethodAuto(invokee, methodName, parameters);
    }

    // Null arguments are typed as String; boxed int, boolean and long map to their primitives
    private static Class<?>[] toParamTypes(Object[] parameters) {
        Class[] parameterTypes = null;

        if (parameters != null) {
            parameterTypes = new Class[parameters.length];
            int length = parameters.length;
            for (int i = 0; i < length; i++) {
                Object param = parameters[i];
                if (param != null) {
                    parameterTypes[i] = parameters[i].getClass();
                } else {
                    parameterTypes[i] = String.class;
                }
                if (parameterTypes[i] == Integer.class) {
                    parameterTypes[i] = Integer.TYPE;
                } else if (parameterTypes[i] == Boolean.class) {
                    parameterTypes[i] = Boolean.TYPE;
                } else if (parameterTypes[i] == Long.class) {
                    parameterTypes[i] = Long.TYPE;
                }
            }
        }
        return parameterTypes;
    }

    public static String[] buildNicKeys(String prefix) {
        return new String[]{"nic_type_" + prefix, "nic_class_name_" + prefix, "nic_method_name_" + prefix};
    }

    public static Object invokeDeclaredMethod(Object invokee, String methodName, Class<?>[] parameterTypes, Object[] parameters) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = invokee.getClass().getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(invokee, parameters);
    }

    public static Object invokeDeclaredMethodAuto(Object invokee, String methodName, Object[] parameters) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeDeclaredMethod(invokee, methodName, toParamTypes(parameters), parameters);
    }
}
