package com.zaltatro.android.app.msgchat;

/**
 * The row kind of a chat message from its msgtype: each kind that the chat's list has a card for
 * is its own row kind; any other msgtype is 0, the plain card's.
 */
public class ViewTypeMapper {

    private static final int[] CARD_TYPES = {5, 201, 202, 203, 208, 210, 213, 223, 250, 251, 252, 253, 254, 255,
            260, 261, 262, 267, 271, 272, 273, 274, 276, 277, 299};

    public static int mapType(int msgType) {
        for (int type : CARD_TYPES) {
            if (type == msgType) {
                return msgType;
            }
        }
        return 0;
    }
}
