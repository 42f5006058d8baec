/*
 * Normal fragment view that carries a stackPageId. When it switches to a destination whose
 * fragment, looked up by tag, has the simple class name BaseMiniAppStackFragment, it posts a
 * MiniAppTaskEvent carrying that id on the default EventBus.
 */
package com.zaltatro.common.base.uiframe;

import android.content.Context;

import com.zaltatro.android.app.miniapp.proxy.MiniAppTaskEvent;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;

import de.greenrobot.event.EventBus;

/**
 * 小程序StackPage使用的FragmentViewBase
 */

public class FragmentMiniAppStackPage extends FragmentViewNormal {
    private int stackPageId;

    public FragmentMiniAppStackPage(Context context, int stackPageId) {
        super(context);
        this.stackPageId = stackPageId;
    }

    @Override
    protected void onSwitchTo(FragmentViewBase destFragment) {
        super.onSwitchTo(destFragment);
        //目标FragmentViewBase对应BaseMiniAppStackFragment时，发送带stackPageId的小程序事件
        if (destFragment != null && "BaseMiniAppStackFragment".equals(findStackFragment((AbsFrameworkActivity) destFragment.getContext(), destFragment.getId()).getClass().getSimpleName())) {
            EventBus.getDefault().post(new MiniAppTaskEvent(stackPageId));
        }
    }

    private AbsFrameworkFragment findStackFragment(final AbsFrameworkActivity activity, int id) {
        // The tag is the view id written as a decimal string; for example, id 42 looks up the
        // fragment tagged "42".
        return (AbsFrameworkFragment) activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
    }
}
