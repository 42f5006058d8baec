package com.zaltatro.android.app.eq.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.android.app.eq.entity.EqItem;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

/**
 * Gives the sound effects of a list the state they stand in: the effect that plays now (the
 * player's EQ effect mode) is in use (3), every other one ready (2).
 */
public class EqItemStore {
    public static final int STATE_READY = 2;
    public static final int STATE_IN_USE = 3;

    /** Sets each item's state from the effect that plays now. */
    public static void initItems(List<? extends EqItem> items) {
        if (items == null) {
            return;
        }
        int current = PlaybackServiceUtil.getEqEffectMode();
        for (EqItem item : items) {
            if (item != null) {
                item.setState(current != 0 && item.getEqId() == current ? STATE_IN_USE : STATE_READY);
            }
        }
    }

    /** The comment count beside the multi-room page's comment entry, as lists show counts ("1.2万"). */
    public static String formatCountdown(long count) {
        return com.zaltatro.common.utils.StringUtils.formatCount(count);
    }

    /** As initItems, for a page of items that joins a list already shown. */
    public static void updateStates(List<? extends EqItem> items) {
        initItems(items);
    }

    /** As initItems, for the items a singer's page keeps to show. */
    public static void cacheItems(List<? extends EqItem> items) {
        initItems(items);
    }

    /**
     * A new bitmap with the QR code centred on a white card, a tenth of its size wider on each
     * side and framed in frameColor; the card's corners are rounded when rounded is set. The
     * source bitmap is left as it is.
     */
    public static Bitmap drawQrBackground(Bitmap qr, int frameColor, boolean rounded) {
        int pad = Math.max(1, qr.getWidth() / 10);
        Bitmap out = Bitmap.createBitmap(qr.getWidth() + 2 * pad, qr.getHeight() + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float stroke = Math.max(1f, pad / 4f);
        RectF card = new RectF(stroke / 2, stroke / 2, out.getWidth() - stroke / 2, out.getHeight() - stroke / 2);
        float radius = rounded ? pad : 0f;
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(card, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(frameColor);
        canvas.drawRoundRect(card, radius, radius, paint);
        canvas.drawBitmap(qr, pad, pad, null);
        return out;
    }

    /** The name of the EQ mode of this type, as the share card shows it. */
    public static String getEqName(int type) {
        return com.zaltatro.android.app.eq.EqBroadcaster.getEqModeName(type);
    }

    /** The EQ effect mode as a shared song carries it (the type that getEqName names); 0 for none. */
    public static int toShareEqType(int eqMode) {
        return Math.max(0, eqMode);
    }

    /** The speed effect mode as a shared song carries it (EqBroadcaster.getSpeedModeName's index); 0 for none. */
    public static int toShareSpeedType(int speedMode) {
        return Math.max(0, speedMode);
    }

    /** The name of the voice effect of this type, as the share card shows it. */
    public static String getVoiceName(int type) {
        return com.zaltatro.android.app.eq.EqBroadcaster.getEffectStyleName(type);
    }

    /** The name of the bass effect of this type, as the share card shows it. */
    public static String getBassName(int type) {
        return com.zaltatro.android.app.eq.EqBroadcaster.getEffectStyleName(type);
    }

    /** Result of applying a shared effect: applied. */
    public static final int APPLY_OK = 1;
    /** Result of applying a shared effect: the player service is not there to take it. */
    public static final int APPLY_LOAD_FAILED = 2;
    /** Result of applying a shared effect: the effect can't be used. */
    public static final int APPLY_UNUSABLE = 5;

    /**
     * Applies a shared sound effect of the given share type: the effect mode is the value the
     * share carries, or else its parameter; the player then plays with that EQ mode switched on.
     * The extra the share may carry is not needed for the modes the player knows.
     */
    public static int applyByType(int type, int value, int param, Object extra) {
        int mode = value > 0 ? value : param;
        if (mode <= 0) {
            return APPLY_UNUSABLE;
        }
        if (!PlaybackServiceUtil.isServiceConnected()) {
            return APPLY_LOAD_FAILED;
        }
        PlaybackServiceUtil.setEqEffectMode(mode);
        PlaybackServiceUtil.setEqEffectEnabled(true);
        return APPLY_OK;
    }

    /** Applies the shared effect whose key names its numeric id; the value is its strength. */
    public static int applyByKey(String effectId, int value) {
        int id;
        try {
            id = Integer.parseInt(effectId == null ? "" : effectId.trim());
        } catch (NumberFormatException e) {
            return APPLY_UNUSABLE;
        }
        return applyByType(3, id, value, null);
    }

    /**
     * Offers the effect of code (name, its type and mode) to the system's share targets, as the
     * text "title: name"; fm is the page's, from the page that shares.
     */
    public static void showShareDialog(com.zaltatro.common.player.manager.Initiator initiator,
            android.support.v4.app.FragmentManager fm, String code, String name, int type, int mode,
            String extra, String title, String from) {
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        send.putExtra(android.content.Intent.EXTRA_TEXT, title + ": " + name);
        android.content.Intent chooser = android.content.Intent.createChooser(send, title);
        chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        com.zaltatro.common.app.KGCommonApplication.getContext().startActivity(chooser);
    }
}
