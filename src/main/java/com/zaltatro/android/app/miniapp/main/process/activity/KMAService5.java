package com.zaltatro.android.app.miniapp.main.process.activity;

/** The service of mini app process 5 (KMAActivity5's). */
public class KMAService5 extends KMAService {
}
