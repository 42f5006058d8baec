package com.zaltatro.android.app.eq;

/**
 * Equalizer bands for a song's genre (ID3v1 genre ids, as GenreDetector gives them; 0 is none).
 */
public class EqPresetHelper {
    public static int[] forGenre(int genreId) {
        switch (genreId) {
            case 13: // Pop
                return EqBroadcaster.PRESET_100_BANDS.clone();
            case 17: // Rock
            case 9: // Metal
                return EqBroadcaster.PRESET_101_BANDS.clone();
            case 28: // Vocal
                return EqBroadcaster.PRESET_102_BANDS.clone();
            case 52: // Electronic
            case 18: // Techno
            case 3: // Dance
                return EqBroadcaster.PRESET_103_BANDS.clone();
            case 32: // Classical
                return EqBroadcaster.PRESET_104_BANDS.clone();
            case 8: // Jazz
                return EqBroadcaster.PRESET_105_BANDS.clone();
            case 7: // Hip-Hop
                return EqBroadcaster.PRESET_106_BANDS.clone();
            default:
                return EqBroadcaster.BASE_BANDS.clone();
        }
    }
}
