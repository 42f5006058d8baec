package com.zaltatro.framework.musicfees.dialog;

/**
 * What a fee task hands its callback when the fee dialog is to be shown (FeeCallback.showFeeDialog).
 */
public class FeeDialogArgs {
}
