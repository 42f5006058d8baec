package com.zaltatro.common.player.kgplayer.error;

/**
 * The codes of playback errors that PlayerManager hands to onError, handleError and its error
 * traces; each constant's code is the number in its name.
 */
public enum PlayerErrorCode {
    ErrorCode_1003(1003),
    ErrorCode_1005(1005),
    ErrorCode_1010(1010),
    ErrorCode_1012(1012),
    ErrorCode_1013(1013),
    ErrorCode_1015(1015),
    ErrorCode_1017(1017),
    ErrorCode_1019(1019),
    ErrorCode_1020(1020),
    ErrorCode_1022(1022),
    ErrorCode_1024(1024),
    ErrorCode_1025(1025),
    ErrorCode_1026(1026),
    ErrorCode_1027(1027),
    ErrorCode_1028(1028),
    ErrorCode_1029(1029),
    ErrorCode_1030(1030),
    ErrorCode_1031(1031),
    ErrorCode_1051(1051),
    ErrorCode_1052(1052),
    ErrorCode_1053(1053),
    ErrorCode_1054(1054),
    ErrorCode_1055(1055),
    ErrorCode_1056(1056),
    ErrorCode_1057(1057),
    ErrorCode_1058(1058),
    ErrorCode_1059(1059),
    ErrorCode_1060(1060),
    ErrorCode_1061(1061),
    ErrorCode_1062(1062),
    ErrorCode_1063(1063),
    ErrorCode_1064(1064),
    ErrorCode_1200(1200),
    ErrorCode_1201(1201),
    ErrorCode_1301(1301),
    // The MV page's play and download errors; 3000 stands for a play that went well.
    ErrorCode_3000(3000),
    ErrorCode_3001(3001),
    ErrorCode_3008(3008),
    ErrorCode_3009(3009),
    ErrorCode_3010(3010),
    ErrorCode_3011(3011),
    ErrorCode_3012(3012),
    ErrorCode_3013(3013),
    ErrorCode_3021(3021),
    ErrorCode_3022(3022),
    ErrorCode_3023(3023),
    ErrorCode_3024(3024),
    ErrorCode_3025(3025),
    ErrorCode_3026(3026),
    ErrorCode_3027(3027),
    ErrorCode_3028(3028),
    ErrorCode_3029(3029),
    ErrorCode_3030(3030),
    ErrorCode_3031(3031),
    ErrorCode_3032(3032),
    ErrorCode_3033(3033);

    private final int code;

    PlayerErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }
}
