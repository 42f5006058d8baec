/*
 * Base fragment for game screens that gives them a shared title bar look, a fixed status bar
 * action type and no menu; subclasses call setupTitleBar themselves when they want that look.
 */
package com.zaltatro.android.app.minigame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * 游戏相关  fragment的基类,统一UI风格
 */
public class GameBaseFragment extends DelegateFragment {

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }


    /**
     * 设置TitleBar
     */
    protected void setupTitleBar() {
        // Color int 0 is fully transparent, so the title bar shows whatever lies behind it.
        getTitleDelegate().setBackgroundColor(0);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.fm8);
        getTitleDelegate().getBackButton().setImageBitmap(bmp);
        // The drawable is read after setImageBitmap so that the tint below lands on the new back
        // icon rather than the previous one.
        Drawable drawableBack = this.getTitleDelegate().getBackButton().getDrawable();

        drawableBack.setColorFilter(com.zaltatro.common.skinpro.manager.SkinManager2.createColorFilter(getResources().getColor(R.color.az)));
        getTitleDelegate().setTitleColor(Color.BLACK);
        // Refresh applies the colour changes made above.
        getTitleDelegate().refresh();
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

}
