package com.zaltatro.common.msgcenter.entity;
public class MsgMultiListEntity {}
