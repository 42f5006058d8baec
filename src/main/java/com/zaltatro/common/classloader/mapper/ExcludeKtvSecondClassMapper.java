/*
 * A plugin mapper matching its own prefix except names under the ANDROIDKTVSECOND prefix, which a
 * mapper scan then passes on to later mappers.
 */
package com.zaltatro.common.classloader.mapper;

import com.zaltatro.common.classloader.PluginClassMapper;

import net.wequick.small.g_2;

public class ExcludeKtvSecondClassMapper extends PluginClassMapper {


    public ExcludeKtvSecondClassMapper(g_2 info) {
        super(info);
    }

    @Override
    protected boolean matchesPrefix(String className) {
        // 排除 ANDROIDKTVSECOND 前缀，剩下的才是ktv插件
        return className.startsWith(classPrefix) &&
                !className.startsWith(g_2.ANDROIDKTVSECOND.b());
    }

}
