package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.common.base.MainFragmentContainer;

import java.lang.reflect.Constructor;

/**
 * Makes the view that holds a page: the main screen sits in a plain view at the bottom of the stack;
 * a page whose {@link FragmentConfig} names a view kind with a placeholder (the playlists, the paid
 * songs) gets that view, which draws the page's frame while the page opens; any other page gets a
 * {@link FragmentViewNormal}.
 */
public class FragmentViewFactory {

    private static final FragmentViewFactory INSTANCE = new FragmentViewFactory();
    private static final String VIEWS = "com.zaltatro.framework.uiframe.";

    public static FragmentViewFactory getInstance() {
        return INSTANCE;
    }

    public FragmentViewBase createFragmentView(Context context, Class<?> pageClass, Bundle arguments) {
        if (pageClass != null && MainFragmentContainer.class.isAssignableFrom(pageClass)) {
            return new FragmentViewBase(context);
        }
        FragmentConfig config = pageClass == null ? null : pageClass.getAnnotation(FragmentConfig.class);
        String viewClass = config == null ? null : viewClassOf(kindOf(config));
        if (viewClass != null) {
            try {
                Constructor<?> constructor = Class.forName(viewClass)
                        .getDeclaredConstructor(Context.class, FragmentConfig.class, Bundle.class);
                constructor.setAccessible(true);
                return (FragmentViewBase) constructor.newInstance(context, config, arguments);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // the placeholder can't be drawn: the page opens in a plain view
            }
        }
        return new FragmentViewNormal(context);
    }

    private static int kindOf(FragmentConfig config) {
        int[] kinds = {config.value(), config.type(), config.mode(), config.id()};
        for (int kind : kinds) {
            if (kind != 0) {
                return kind;
            }
        }
        return 0;
    }

    private static String viewClassOf(int kind) {
        switch (kind) {
            case 6:
                return VIEWS + "FragmentViewPlaylistLocal";
            case 7:
                return VIEWS + "FragmentViewPlaylistNet";
            case 11:
                return VIEWS + "FragmentViewVIPFeeSong";
            default:
                return null;
        }
    }
}
