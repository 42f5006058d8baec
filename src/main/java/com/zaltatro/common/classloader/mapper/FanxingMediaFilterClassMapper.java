/*
 * A plugin mapper matching its own prefix but not names that also start with the
 * ANDROIDFANXINGMEDIA prefix; everything else is inherited.
 */
package com.zaltatro.common.classloader.mapper;

import com.zaltatro.common.classloader.PluginClassMapper;

import net.wequick.small.g_2;

public class FanxingMediaFilterClassMapper extends PluginClassMapper {

    public FanxingMediaFilterClassMapper(g_2 info) {
        super(info);
    }

    @Override
    protected boolean matchesPrefix(String className) {
        return className.startsWith(classPrefix) &&
                !className.startsWith(g_2.ANDROIDFANXINGMEDIA.b());
    }


}
