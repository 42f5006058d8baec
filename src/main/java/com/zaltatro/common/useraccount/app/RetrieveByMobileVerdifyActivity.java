package com.zaltatro.common.useraccount.app;

/**
 * The account retrieval by phone; the code of this version uses only its appeal page's address
 * (placeholder host: the code gives none).
 */
public class RetrieveByMobileVerdifyActivity {
    public static final String APPEAL_URL = "https://account.musicapp.example/appeal";
}
