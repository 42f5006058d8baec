package com.zaltatro.android.ad.entity;

/**
 * An ad to show in the MV quality dialog. The ad service is not part of this app: no ad is ever
 * handed out, so the MV page never holds one.
 */
public class AdInfo {
}
