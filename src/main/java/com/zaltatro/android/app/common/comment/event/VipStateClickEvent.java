package com.zaltatro.android.app.common.comment.event;

/**
 * Posted when the VIP badge of a commenter is clicked, before the VIP page opens; the MV page
 * pauses its video on it.
 */
public class VipStateClickEvent {
}
