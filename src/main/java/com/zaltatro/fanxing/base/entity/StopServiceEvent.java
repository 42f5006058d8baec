package com.zaltatro.fanxing.base.entity;

/** Posted when the live service answers that it has stopped its service. */
public class StopServiceEvent {
}
