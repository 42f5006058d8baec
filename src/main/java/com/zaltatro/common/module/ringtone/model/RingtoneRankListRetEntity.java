package com.zaltatro.common.module.ringtone.model;

/**
 * One page of the ringtone chart as the ringtone service returns it. The chart's answer has the
 * form of a ringtone list page (result code, link of the next page, total count and the ringtones
 * of this page), so it takes that page's fields as they are.
 */
public class RingtoneRankListRetEntity extends RingtoneAudioListRetEntity {
}
