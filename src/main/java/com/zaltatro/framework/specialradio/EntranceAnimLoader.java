package com.zaltatro.framework.specialradio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;
import java.util.Arrays;

/**
 * The frames of the special radio entrance's intro: a one-shot start animation and a looping one,
 * each a folder of images under the app's files ("specialradio/entrance/start" and ".../loop"),
 * played in file-name order. The frames arrive with the downloaded resources; until both folders
 * hold frames the entrance shows its normal view.
 */
public final class EntranceAnimLoader {

    /** How long each frame shows, in ms (25 frames a second). */
    private static final int FRAME_DURATION_MS = 40;

    private EntranceAnimLoader() {
    }

    private static File animDir(String name) {
        return new File(KGCommonApplication.getContext().getFilesDir(), "specialradio/entrance/" + name);
    }

    private static File[] frames(String name) {
        File[] files = animDir(name).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** Both animations have frames on disk. */
    public static boolean isReady() {
        return frames("start").length > 0 && frames("loop").length > 0;
    }

    /** The intro, played once. Throws when a frame can't be decoded. */
    public static AnimationDrawable loadStartAnim() {
        AnimationDrawable anim = load("start");
        anim.setOneShot(true);
        return anim;
    }

    /** The animation that loops after the intro. Throws when a frame can't be decoded. */
    public static AnimationDrawable loadLoopAnim() {
        AnimationDrawable anim = load("loop");
        anim.setOneShot(false);
        return anim;
    }

    private static AnimationDrawable load(String name) {
        AnimationDrawable anim = new AnimationDrawable();
        for (File frame : frames(name)) {
            Bitmap bitmap = BitmapFactory.decodeFile(frame.getAbsolutePath());
            if (bitmap == null) {
                throw new IllegalStateException("undecodable frame " + frame);
            }
            anim.addFrame(new BitmapDrawable(KGCommonApplication.getContext().getResources(), bitmap),
                    FRAME_DURATION_MS);
        }
        return anim;
    }
}
