package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

/**
 * The SSL error that a web view engine (system or X5) hands on with onFormResubmission. The
 * engines pass it without detail; the callback's resend or cancel is what the client answers.
 */
public interface FASslResult {
}
