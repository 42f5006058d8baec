package com.zaltatro.android.audiobook.aireadradio;

public class AIRadioReportFragment {
}
