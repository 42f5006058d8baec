package talvarix.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ReflectionInvoker {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public static Object invokeMethodOn(Object invokee, String methodName, Object[] parameters) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class[] parameterTypes;
        //getMethodWithTypes
        Class<?> clazz = invokee.getClass();
        int length = parameters != null ? parameters.length : 0;
        parameterTypes = new Class[length];
        for (int i = 0; i < length; i++) {
            parameterTypes[i] = parameters[i].getClass();
            if (parameterTypes[i] == Integer.class) {
                parameterTypes[i] = Integer.TYPE;
            } else if (parameterTypes[i] == Boolean.class) {
                parameterTypes[i] = Boolean.TYPE;
            }
        }
        //invokeWithMethod
        Method method = clazz.getMethod(methodName, parameterTypes);
        return method.invoke(invokee, parameters);
    }

    public static Object newInstanceOf(String className, Object[] parameters) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class[] parameterTypes;
        //findConstructor
        Class<?> clazz = Class.forName(className);
        int length = parameters != null ? parameters.length : 0;
        parameterTypes = new Class[length];
        for (int i = 0; i < length; i++) {
            parameterTypes[i] = parameters[i].getClass();
        }
        //createInstance
        Constructor constructor = clazz.getConstructor(parameterTypes);
        return constructor.newInstance(parameters);
    }

}
