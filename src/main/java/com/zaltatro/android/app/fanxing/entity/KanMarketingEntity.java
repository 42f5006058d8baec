package com.zaltatro.android.app.fanxing.entity;

/**
 * One marketing entrance of the live hall, as the marketing-entrance request reads it (Gson) from
 * the list the live service returns. The hall shows no field of it yet, so none is declared.
 */
public class KanMarketingEntity {
}
