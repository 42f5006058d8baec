/*
 * Hosts one fragment whose class name comes in the launching intent, inside a swipe-back activity.
 * onCreate sets the layout and the swipe-back flag, then calls initInnerFragment when the
 * class-name extra is present, and shows a toast otherwise. initInnerFragment reuses a fragment
 * already registered under the inner tag, or builds the named class reflectively, gives it
 * arguments and adds it to the container before committing.
 */
package com.zaltatro.android.splash;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.ToastUtils;

/**
 * 闪屏的壳子，按 intent 中传入的类名加载内部的fragment
 */
@FragmentId(id = 643100935)
public class AdShellActivity extends KGSwipeBackActivity {


    /**
     * The hosted fragment, taken from the fragment manager's tag lookup or created by reflection
     * in initInnerFragment.
     */
    private DelegateFragment innerFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb);
        // Swipe-back stays enabled when the launcher leaves this extra out.
        boolean canSwipBack=getIntent().getBooleanExtra("extra_key_can_swipback",true);
        setSwipeBackEnabled(canSwipBack); //确定是否允许侧滑返回
        if (getIntent().hasExtra("innerfragment_class_name")) {  //动态加载对应的fragment
            initInnerFragment();
        }else {
            ToastUtils.show(this,"must deliver INNERFRAGMENT_CLASS_NAME");
        }

    }

    /**
     * 初始化内部的fragment的逻辑
     */
    private void initInnerFragment() {
        FragmentManager supportFragmentManager=getSupportFragmentManager();
        FragmentTransaction  ft=supportFragmentManager.beginTransaction();
        // After recreation the restored fragment is found under this tag, so a second instance is
        // not added on top of it.
        innerFragment=(DelegateFragment)supportFragmentManager.findFragmentByTag("inner_fragment_tag");
        if (innerFragment==null){
            try {
                // Class.newInstance needs an accessible no-argument constructor, and the class
                // must extend DelegateFragment for the cast to succeed.
                innerFragment=(DelegateFragment)Class.forName(getIntent().getStringExtra("innerfragment_class_name")).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            Bundle  arguments=new Bundle();
            //不需要显示播放条
            arguments.putBoolean("felxo_fragment_has_playing_bar",false);
            // The arguments turn off the playing bar and must be set before the fragment is added.
            innerFragment.setArguments(arguments);
            ft.add(com.zaltatro.common.R.id.fragment_container,innerFragment,"inner_fragment_tag");
        }
        ft.commit();//提交事务
    }


}
