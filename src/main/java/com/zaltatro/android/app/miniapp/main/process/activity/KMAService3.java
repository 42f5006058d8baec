package com.zaltatro.android.app.miniapp.main.process.activity;

/** The service of mini app process 3 (KMAActivity3's). */
public class KMAService3 extends KMAService {
}
