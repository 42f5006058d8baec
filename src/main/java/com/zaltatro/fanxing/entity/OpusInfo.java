package com.zaltatro.fanxing.entity;

public class OpusInfo {
}
