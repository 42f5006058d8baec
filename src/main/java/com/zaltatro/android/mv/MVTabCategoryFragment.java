/*
 * Fragment for the MV category tab. It hands each lifecycle step to an MVFragmentDelegate and
 * holds back the delegate's show until both resume and activity creation have happened, in either
 * order. pendingShow is set on each resume and cleared after a show, while activityCreated is set
 * once and stays true. The first successful show also records an APM time point for entering the
 * MV library.
 */
package com.zaltatro.android.mv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;

public class MVTabCategoryFragment extends MVSubFragmentBase {

    private boolean activityCreated = false;

    private boolean pendingShow = false;

    private boolean firstShow = true;

    MVFragmentDelegate fragmentDelegate = new MVFragmentDelegate(this);

    /**
     * If onFragmentResume runs before onActivityCreated, this first call returns early and the
     * call at the end of onActivityCreated does the show. Later resumes show immediately because
     * activityCreated stays true.
     */
    private void tryShow() {
        if (this.pendingShow && this.activityCreated) {
            if (this.firstShow) {
                this.firstShow = false;
                ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_ENTER_MV_LIB, -2L);
            }
            this.fragmentDelegate.show();
            this.pendingShow = false;
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        this.fragmentDelegate.onFragmentResume();
        this.pendingShow = true;
        tryShow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fragmentDelegate.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aum, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.fragmentDelegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.activityCreated = true;
        this.fragmentDelegate.onActivityCreated(bundle);
        tryShow();
    }

    @Override
    public void onDestroyView() {
        // The delegate is torn down before the superclass destroys the view.
        this.fragmentDelegate.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void setFooterVisible(boolean visible) {
        // The visible flag is not read; the delegate's refreshFooter decides the footer state.
        this.fragmentDelegate.refreshFooter();
    }

    @Override
    public int getTabType() {
        return 2;
    }
}
