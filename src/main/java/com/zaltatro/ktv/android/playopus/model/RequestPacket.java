package com.zaltatro.ktv.android.playopus.model;

/**
 * Posted when the opus player changed what it plays or how, so the pages that show the opus
 * redraw it.
 */
public class RequestPacket {
}
