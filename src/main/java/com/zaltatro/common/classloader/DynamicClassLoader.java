/*
 * Inserts an extra loader between the app's dex class loader and that loader's original parent, so
 * the app loader's parent-first lookups pass through it. A lookup tries the original parent first.
 * Names the parent cannot supply are shown to the preload mappers, then tried in the ClassIndex
 * when it is enabled, then in the app loader's own findClass by reflection. If all of these fail,
 * the fallback mappers are offered the name and may load a plugin, and the parent's
 * ClassNotFoundException is still thrown. install performs the insertion and returns false if it
 * fails.
 */
package com.zaltatro.common.classloader;

import android.content.Context;
import android.util.Log;

import com.zaltatro.common.module.classloader.index.ClassIndex;
import com.zaltatro.common.classloader.mapper.ExcludeFanxingMediaClassMapper;
import com.zaltatro.common.classloader.mapper.ExcludeKtvSecondClassMapper;
import com.zaltatro.common.classloader.mapper.FanxingClassMapper;
import com.zaltatro.common.classloader.mapper.FanxingMediaFilterClassMapper;
import com.zaltatro.common.classloader.mapper.RecordClassMapper;

import dalvik.system.BaseDexClassLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.wequick.small.g_2;

public class DynamicClassLoader extends ClassLoader {

    private final String logTag = "DynamicClassLoader";

    private final ClassIndex classIndex;
    /**
     * Reflective handle on BaseDexClassLoader.findClass, resolved once in the constructor; it is
     * null if that lookup failed, and every invokeFindClass call then ends in
     * ClassNotFoundException.
     */
    private final Method findClassMethod;

    /**
     * Offered each name that reaches findClass, in array order; both mappers always return false,
     * so each sees every such name.
     */
    private final ClassMapper preloadMappers[];
    {
        preloadMappers = new ClassMapper[] {
                /*0*/ new RecordClassMapper(),
                /*1*/ new SdkClassMapper()
        };
    }

    /**
     * Offered each name that no lookup step could load. Order matters because the scan stops at
     * the first mapper that accepts, while index 0 always declines so the next mapper still runs.
     */
    private final ClassMapper fallbackMappers[];
    {
        fallbackMappers = new ClassMapper[] {
                /*0*/ new FanxingClassMapper(g_2.ANDROIDFANXINGMEDIA),
                /*1*/ new ExcludeFanxingMediaClassMapper(g_2.ANDROIDFANXING),
                /*2*/ new FanxingMediaFilterClassMapper(g_2.ANDROIDFANXING2),
                /*3*/ new ExcludeKtvSecondClassMapper(g_2.ANDROIDKTV),
                /*4*/ new PluginClassMapper(g_2.ANDROIDKUQUN),
                /*5*/ new PluginClassMapper(g_2.ANDROIDZEGO),
                /*6*/ new PluginClassMapper(g_2.ANDROIDKTVSECOND),
                /*7*/new PluginClassMapper(g_2.ANDROIDLYRICMAKER),
                /*8*/new PluginClassMapper(g_2.ANDROIDVOICEHELPER),
                /*9*/new PluginClassMapper(g_2.ANDROIDFANXINGDYNAMIC),
                /*10*/new PluginClassMapper(g_2.ANDROIDSHORTVIDEORECORD),
                /*11*/new PluginClassMapper(g_2.ANDROIDSHORTVIDEOPLAY),
                /*12*/new PluginClassMapper(g_2.ANDROIDDYNAMICUPAY),
                /*13*/new PluginClassMapper(g_2.ANDROIDMODULEKS),
                /*14*/new PluginClassMapper(g_2.ANDROIDMODULETAG),
                /*15*/new PluginClassMapper(g_2.ANDROIDDYNAMICFXPLAYER),
                /*16*/new PluginClassMapper(g_2.ANDROIDCUPID),
                /*17*/new PluginClassMapper(g_2.ANDROIDSV),
                /*18*/new PluginClassMapper(g_2.ANDROIDSOCLIP)
        };
    }

    /**
     * The app's own loader: its parent field is pointed at this object, and the reflective calls
     * target it.
     */
    private final BaseDexClassLoader pathClassLoader;
    private volatile Method findLoadedClassMethod;

    private DynamicClassLoader(ClassLoader parent, BaseDexClassLoader pathClassLoader, boolean skipClassIndex) {
        super(parent);

        this.pathClassLoader = pathClassLoader;
        this.classIndex = skipClassIndex ? null : new ClassIndex();
        this.findClassMethod = resolveFindClassMethod();
    }

    private Method resolveFindClassMethod() {
        try {
            Method method = BaseDexClassLoader.class.getDeclaredMethod("findClass", String.class);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        try {
            // ClassLoader.loadClass checks classes already loaded here, then the original parent,
            // then calls findClass below, which always throws after notifying the preload mappers.
            return super.loadClass(className, resolve);
        } catch (ClassNotFoundException cnfe) {
            try {
                return loadFromIndex(className);
            } catch (ClassNotFoundException e) {
                Log.i(logTag, "mappingNotFoundClass: " + className);

                notifyMappers(fallbackMappers, className);
                // The parent-chain exception is rethrown, not the one from the index or reflective
                // step.
                throw cnfe;
            }
        }
    }

    @Override
    protected Class<?> findClass(String className) throws ClassNotFoundException {
        // 尽早匹配
        notifyMappers(preloadMappers, className);

        return super.findClass(className);
    }

    private Class loadFromIndex(String className) throws ClassNotFoundException {
        // 1. index 体系
        if (classIndex != null && classIndex.matches(className)) {
            return classIndex.getMatchedClass();
        }

        // 2. reflect 体系
        return invokeFindClass(className);
    }

    private Class invokeFindClass(String className) throws ClassNotFoundException {
        try {
            // Calls the app loader's findClass directly rather than its loadClass, so the lookup
            // does not climb the parent chain back into this loader. Any failure, including the
            // target's own ClassNotFoundException arriving wrapped, becomes a new
            // ClassNotFoundException carrying the caught exception's message.
            return (Class) findClassMethod.invoke(pathClassLoader, className);
        } catch (Exception e) {
            throw new ClassNotFoundException(e.getMessage());
        }
    }

    private static void notifyMappers(ClassMapper mappers[], String className) {
        // 依次匹配，遇到第一个接受的映射器即停止
        int size = mappers.length;
        for (int i=0; i<size; i++) {
            // A true answer ends the scan, so later mappers never see that name.
            if (mappers[i].accept(className)) break;
        }
    }

    /**
     * Returns a class the app loader already defined, else the parent-first lookup through this
     * loader (which notifies the preload mappers), else the reflective findClass; unlike loadClass
     * it never consults the index or the fallback mappers.
     */
    public Class<?> findLoadedOrLoad(String className) throws Exception {
        Method method = findLoadedClassMethod;
        if (method == null) {
            method = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
            method.setAccessible(true);
            findLoadedClassMethod = method;
        }
        // 获取已经加载的
        Class clazz = (Class) method.invoke(pathClassLoader, className);
        if (clazz == null) {
            try {
                clazz = super.loadClass(className, false);
            } catch (ClassNotFoundException cnfe) {
                clazz = invokeFindClass(className);
            }
        }
        return clazz;
    }

    public static boolean install(Context context, boolean skipClassIndex) {
        try {
            // A loader that is not a BaseDexClassLoader raises ClassCastException, caught below,
            // so install returns false with nothing changed.
            BaseDexClassLoader pathClassLoader = (BaseDexClassLoader) context.getClassLoader();
            ClassLoader origPath = pathClassLoader.getParent();

            /* 插入到 pathClassLoader 与其原 parent 之间 */
            DynamicClassLoader dcl = new DynamicClassLoader(origPath, pathClassLoader, skipClassIndex);

            Field field = ClassLoader.class.getDeclaredField("parent");
            field.setAccessible(true);
            // Rewrites the private parent field so the app loader delegates to this loader, which
            // in turn delegates to the original parent.
            field.set(pathClassLoader, dcl);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
