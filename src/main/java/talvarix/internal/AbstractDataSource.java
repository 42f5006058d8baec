/*
 * Base class for data sources. Subclasses must supply the name, tag, description, keys and items
 * by index. Every other lookup returns a new empty list, and version, max count and enabled return
 * 1, 2 and false unless overridden.
 */
package talvarix.internal;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public abstract class AbstractDataSource {

    static {
        SdkLoadIndicator_58.trigger();
    }

    public abstract String getName();

    public abstract String getTag();

    public abstract String getDescription();

    /**
     * Each call builds a fresh empty list, so a caller may add to it without changing what later
     * calls return.
     */
    public List<String> getGroup(int classId) {
        return new ArrayList();
    }

    public abstract List<String> getKeys(int index);

    public abstract List<String> getItemsByIndex(int id);

    public List<String> getPairKeys(int from, int to) {
        return new ArrayList();
    }

    public List<String> getSubItems(int id) {
        return new ArrayList();
    }

    public List<String> getValues(int classId) {
        return new ArrayList();
    }

    public List<String> getRangeItems(int from, int to) {
        return new ArrayList();
    }

    public int getVersion() {
        return 1;
    }

    public int getMaxCount() {
        return 2;
    }

    public boolean isEnabled() {
        return false;
    }
}
