/*
 * Switches the status bar to light text while this fragment is both resumed and fragment-resumed,
 * the two separate lifecycle signals that DelegateFragment delivers. When either kind of pause
 * arrives, or the view is destroyed, the text returns to dark for light skins and light otherwise.
 * Subclasses get this behaviour, along with no menu and no playing bar.
 */
package com.zaltatro.android.aiRead.make;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;

public class BaseStatusBarColorFragment extends DelegateFragment {

    /**
     * Both flags start true, so the first of the two resume callbacks already applies light text;
     * after a pause, both resumes must have run again.
     */
    private boolean resumed  = true;
    private boolean fragmentResumed = true;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (fragmentResumed && resumed) {
            StatusBarUtils.setDarkStatusBarText(getActivity().getWindow(), false);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        fragmentResumed = true;
        if (fragmentResumed && resumed) {
            StatusBarUtils.setDarkStatusBarText(getActivity().getWindow(), false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatusBarUtils.setDarkStatusBarText(getActivity().getWindow(), SkinUtils.isLightSkin());
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        fragmentResumed = false;
        // Restoring on either pause, not only when both flags clear, means the skin's setting
        // comes back as soon as the page stops being in front.
        StatusBarUtils.setDarkStatusBarText(getActivity().getWindow(), SkinUtils.isLightSkin());
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        StatusBarUtils.setDarkStatusBarText(getActivity().getWindow(), SkinUtils.isLightSkin());
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
