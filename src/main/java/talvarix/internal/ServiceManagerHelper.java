package talvarix.internal;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ServiceManagerHelper {
    private static Class<?> serviceManagerClass;

    private static Method getServiceMethod;

    private static Method addServiceMethod;

    private static Method checkServiceMethod;

    private static Method listServicesMethod;

    private static HashMap<String, IBinder> serviceCache;

    private static IBinder serviceManagerBinder;

    public static IBinder getService(String name) {
        return (IBinder) invokeStatic(getServiceMethod, name);
    }

    private static Object invokeStatic(Method method, Object... args) {
        try {
            return method.invoke(null, args);
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        }
        return null;
    }

    static {
        SdkLoadIndicator_58.trigger();
        try {
            serviceManagerClass = Class.forName("android.os.ServiceManager");
            getServiceMethod = serviceManagerClass.getDeclaredMethod("getService", new Class[]{String.class});
            addServiceMethod = serviceManagerClass.getDeclaredMethod("addService", new Class[]{String.class, IBinder.class});
            checkServiceMethod = serviceManagerClass.getDeclaredMethod("checkService", new Class[]{String.class});
            listServicesMethod = serviceManagerClass.getDeclaredMethod("listServices", new Class[0]);
            Field declaredField = serviceManagerClass.getDeclaredField("sCache");
            declaredField.setAccessible(true);
            serviceCache = (HashMap<String, IBinder>) declaredField.get(null);
            Field declaredField2 = serviceManagerClass.getDeclaredField("sServiceManager");
            declaredField2.setAccessible(true);
            serviceManagerBinder = ((IInterface) declaredField2.get(null)).asBinder();
        } catch (ClassNotFoundException ignored) {
        } catch (SecurityException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalAccessException ignored) {
        }
    }
}
