package talvarix.internal;

import java.util.Map;

import sdk.SdkMark;

/**
 * A phone adapter solution that ConfigStore.loadConfig reads back from the stored configuration:
 * the header's code, size, level and count, and one parameter per key.
 */
@SdkMark(code = 58)
public final class AdapterSolution {
    public final int code;
    public final int size;
    public final int level;
    public final int count;
    public final Map<String, SolutionParam> params;

    public AdapterSolution(int code, int size, int level, int count, Map<String, SolutionParam> params) {
        this.code = code;
        this.size = size;
        this.level = level;
        this.count = count;
        this.params = params;
    }

    /** A solution code (-1 for an unknown kind) and its description. */
    @SdkMark(code = 58)
    public static final class SolutionParam {
        public final int code;
        public final String description;

        public SolutionParam(int code, String description) {
            this.code = code;
            this.description = description;
        }
    }
}
