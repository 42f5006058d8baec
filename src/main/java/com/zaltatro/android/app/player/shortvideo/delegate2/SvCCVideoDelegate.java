/*
 * Extends BaseTouchHelper with the current SvCCVideo, a flag set once views are attached, and
 * player SDK setup. handleCoverMessage returns false, so a subclass can claim cover messages by
 * overriding it.
 */
package com.zaltatro.android.app.player.shortvideo.delegate2;

import android.os.Message;
import android.view.View;

import com.zaltatro.android.app.player.shortvideo.entity.SvCCVideo;
import com.zaltatro.android.app.player.shortvideo.fragment.ShortVideoBaseFragment;
import com.zaltatro.android.app.player.shortvideo.report.NativeLibLoader;
import com.zaltatro.android.app.player.shortvideo.config.ShortVideoConfig;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.svapm.SdkConfig;
import com.zaltatro.svplayer.SVPlayerEntry;

public class SvCCVideoDelegate extends BaseTouchHelper {
    protected SvCCVideo ccVideo;

    //业务代码是否已经绑定到View
    protected boolean viewBound = false;
    protected int pendingIndex = 0;

    public SvCCVideoDelegate(ShortVideoBaseFragment videoFragment) {
        super(videoFragment);
    }

    public void setCCVideo(SvCCVideo ccVideo, boolean isNotPlayerParamNull) {
        this.ccVideo = ccVideo;
    }

    @Override
    public void attachView(View rootView) {
        // The parent's attachView runs before viewBound becomes true.
        super.attachView(rootView);
        viewBound = true;
    }

    /**
     * A message about the video's cover (11106 show it, 11107 hide it); a part that shows a cover
     * handles it and returns true. Nothing is handled here.
     */
    public boolean handleCoverMessage(Message msg) {
        return false;
    }

    protected void initPlayerSdk() {
        // Setup runs only when ShortVideoConfig reports the player ready. The native library is
        // loaded first, then the player entry and the SDK config are initialized with the app's
        // version name and channel.
        if (ShortVideoConfig.isPlayerReady()) {
            NativeLibLoader.loadLibrary();
            SVPlayerEntry.init(KGCommonApplication.getContext());
            SdkConfig.init(KGCommonApplication.getContext(), DeviceInfoUtils.getVersionName(), DeviceInfoUtils.getChannel(KGCommonApplication.getContext()), false);
        }
    }
}
