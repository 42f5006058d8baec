package com.zaltatro.ktv.android.kroom.message;

public class MessageCodes {
        /**
         * The codes run consecutively from 100 to 108 and are shared statics. argInt and argObject
         * belong to each instance.
         */
        public static int codeFirst = 100;
        public static int codeSecond = 101;
        public static int codeThird = 102;
        public static int codeFourth = 103;
        public static int codeFifth = 104;
        public static int codeSixth = 105;
        public static int codeSeventh = 106;
        public static int codeEighth = 107;
        public static int codeNinth = 108;
        /** What the singing rooms' main page is asked to do: enter the room (argObject: its Bundle), get the free ticket, show the recommend tab. */
        public static final int TYPE_ENTER_ROOM = 1;
        public static final int TYPE_GET_FREE_TICKET = 2;
        public static final int TYPE_SELECT_RECOMMEND_TAB = 3;
        public int argInt;

        public Object argObject;
}
