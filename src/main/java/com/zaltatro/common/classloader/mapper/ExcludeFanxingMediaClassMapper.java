/*
 * A plugin mapper whose match needs its own prefix and rejects names that also start with the
 * ANDROIDFANXINGMEDIA prefix, so a mapper scan passes such names on.
 */
package com.zaltatro.common.classloader.mapper;

import com.zaltatro.common.classloader.PluginClassMapper;

import net.wequick.small.g_2;

public class ExcludeFanxingMediaClassMapper extends PluginClassMapper {


    public ExcludeFanxingMediaClassMapper(g_2 info) {
        super(info);
    }

    @Override
    protected boolean matchesPrefix(String className) {
        // 排除 ANDROIDFANXINGMEDIA 前缀的类
        return className.startsWith(classPrefix) &&
                !className.startsWith(g_2.ANDROIDFANXINGMEDIA.b());
    }

}
