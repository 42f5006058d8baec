package talvarix.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdk.SdkMark;

/**
 * The SDK's statistics: counts, values and texts per event type, kept until they are reported,
 * and the CCR config that decides which types are kept. CcrService implements the named methods;
 * the report-style names hand on to them.
 */
@SdkMark(code = 58)
public interface TaskService {
    ArrayList<EventRecord> getReports();

    void reportStat(int type);

    void reportStatValue(int type, int value);

    void recordActionText(int type, String text);

    void updateCcrConfig(List<String> list);

    void saveConfigMap(Map<Integer, String> map);

    int getConfigMode();

    void appendItem(int type);

    void appendAction(int type, String subtype);

    void removeItem(int type);

    void removeAction(int type, String subtype);

    void clearStringStats();

    void clearActionStats();

    void removeActionStat(int type);

    void removeStringStat(int type);

    void setConfigMode(int mode);

    ArrayList<EventRecord> getActionList();

    default void report(int type) {
        reportStat(type);
    }

    default void report(int type, String text) {
        recordActionText(type, text);
    }

    default void reportStatText(int type, String text) {
        recordActionText(type, text);
    }

    default void reportValues(int type, String values) {
        recordActionText(type, values);
    }

    default void reportValue(int type, int value) {
        reportStatValue(type, value);
    }

    default void reportValue(int type, String value) {
        recordActionText(type, value);
    }

    default void reportErrorCode(int type, int errorCode) {
        reportStatValue(type, errorCode);
    }

    /** Takes the CCR config list that the server pushed. */
    default void saveList(List<String> list) {
        updateCcrConfig(list);
    }
}
