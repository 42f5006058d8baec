/*
 * Loads its plugin when a name starts with its own prefix or with the ANDROIDFANXING or
 * ANDROIDFANXING2 prefix, yet never claims a name.
 */
package com.zaltatro.common.classloader.mapper;

import com.zaltatro.common.classloader.PluginClassMapper;

import net.wequick.small.g_2;

public class FanxingClassMapper extends PluginClassMapper {

    public FanxingClassMapper(g_2 pluginInfo) {
        super(pluginInfo);
    }


    @Override
    protected boolean matchesPrefix(String className) {
        // 同时匹配 ANDROIDFANXING 与 ANDROIDFANXING2 前缀
        return className.startsWith(classPrefix) ||
                className.startsWith(g_2.ANDROIDFANXING.b()) ||
                className.startsWith(g_2.ANDROIDFANXING2.b());
    }


    @Override
    public boolean accept(String className) {
        // super.accept runs only for its loading side effect; its answer is dropped so later
        // mappers still see the name.
        super.accept(className);

        // 始终返回 false，让后续映射器继续匹配
        return false;
    }



}
