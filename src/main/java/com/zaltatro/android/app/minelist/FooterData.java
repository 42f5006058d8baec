package com.zaltatro.android.app.minelist;

/**
 * The data of the footer row at the end of the mine list. The footer shows no fields of its
 * own; the item only marks where the footer stands.
 */
public class FooterData {
}
