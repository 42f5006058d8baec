package com.zaltatro.android.app.miniapp.main.process.activity;

/** The service of mini app process 4 (KMAActivity4's). */
public class KMAService4 extends KMAService {
}
