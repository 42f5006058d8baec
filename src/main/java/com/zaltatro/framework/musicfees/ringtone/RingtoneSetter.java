package com.zaltatro.framework.musicfees.ringtone;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.ringtone.RingtoneHelper;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.framework.musicfees.ui.MusicFeesDelegate;

/** Makes a song file of the page the phone's ringtone (RingtoneHelper does the setting). */
public class RingtoneSetter {
    private final DelegateFragment fragment;
    private final MusicFeesDelegate feesDelegate;

    public RingtoneSetter(DelegateFragment fragment, MusicFeesDelegate feesDelegate) {
        this.fragment = fragment;
        this.feesDelegate = feesDelegate;
    }

    /** The file becomes the ringtone of incoming calls. */
    public void a(KGFile file) {
        if (file == null || fragment.getContext() == null) {
            return;
        }
        Ringtone ringtone = new Ringtone();
        ringtone.setId(String.valueOf(file.getFileId()));
        ringtone.setName(file.getDisplayName());
        ringtone.setPath(file.getFilePath());
        RingtoneHelper.setAsSystemRingtone(fragment.getContext(), ringtone, true, false, false);
    }
}
