/*
 * Supplies fixed connection settings, choosing between two sets by envType: 1 selects the test set
 * and every other value selects the other set. Each list getter builds a new one-element list on
 * every call. The getters that take an index pick among three entries, treating 0, 1 and any other
 * index separately. isEnabled reads a preferences flag that defaults to true.
 */
package talvarix.internal;

import java.util.ArrayList;
import java.util.List;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class EnvConfig extends AbstractDataSource {
  /**
   * Always null, as set in the static block, and returned by getName.
   */
  public static final String defaultKey;

  static {
    SdkLoadIndicator_58.trigger();
    defaultKey = null;
  }

  private static boolean isTestEnv(int envType) {
    return envType == 1;
  }

  @Override
  public final String getName() {
    return defaultKey;
  }

  @Override
  public final List<String> getKeys(int envType) {
    List<String> list = new ArrayList();
    list.add(isTestEnv(envType) ? "test-gw.example:8001" : "gw.example:8002");
    return list;
  }

  @Override
  public final List<String> getPairKeys(int envType, int index) {
    List<String> list = new ArrayList();
    // In each environment, index 0 gives the third listed entry, 1 the second, and any other index
    // the first.
    list.add(isTestEnv(envType)
        ? index != 0 ? index != 1 ? "203.0.113.1:8001" : "203.0.113.2:8001" : "203.0.113.3:8001"
        : index != 0 ? index != 1 ? "203.0.113.4:8002" : "203.0.113.5:8002" : "203.0.113.6:8002");
    return list;
  }

  @Override
  public final int getVersion() {
    return 0;
  }

  @Override
  public final List<String> getValues(int envType) {
    List<String> list = new ArrayList();
    list.add(isTestEnv(envType) ? "test-gw6.example:8080" : "gw6.example:8001");
    return list;
  }

  @Override
  public final int getMaxCount() {
    return 1;
  }

  @Override
  public final List<String> getItemsByIndex(int envType) {
    List<String> list = new ArrayList();
    list.add(
        isTestEnv(envType) ?
            "https://test-http.example" :
            "https://http.example");
    return list;
  }

  @Override
  public final List<String> getRangeItems(int envType, int index) {
    List<String> list = new ArrayList();
    // In the test environment the index is ignored. Otherwise index 0 gives the last listed entry,
    // 1 the second, and any other value the first.
    list.add(isTestEnv(envType) ? "203.0.113.7:8080"
        : index != 0 ? index != 1 ? "203.0.113.8:8001" : "203.0.113.9:8001"
        : "203.0.113.7:8001");
    return list;
  }

  @Override
  public final String getDescription() {
    // Constant Base64 text returned as is, independent of envType.
    return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDEZeuYKttVR5bUvyZKLnTt5eEdln2FoqdpDG9/VYOC2jnXD5MSYPXH9vgGGaUjb/rEDScBdhTdCzVeoXaWbq0vOgg0sTk+fABQGVNvbEusyNkAx5GeFlcJRiQCe7ya5YcFe9u7Ojy7fzgG85C55vTRrRT+fX3Oh6vsHzKnwQ9mjwIDAQAB";
  }

  @Override
  public final List<String> getSubItems(int envType) {
    List<String> items = new ArrayList();
    items.add(
        isTestEnv(envType) ?
            "https://test-http.example" :
            "https://http.example");
    return items;
  }

  @Override
  public final String getTag() {
    return "YOUR_APP_ID";
  }

  @Override
  public final List<String> getGroup(int envType) {
    List<String> list = new ArrayList();
    list.add(
        isTestEnv(envType) ?
            "https://test-http4.example" :
            "https://http4.example");
    return list;
  }

  @Override
  public final boolean isEnabled() {
    // Without a Preferences service, or when reading it throws, the feature counts as disabled.
    // With one, a missing key counts as enabled.
    try {
      Preferences preferences = ServiceRegistry.get(Preferences.class);
      if (preferences != null) {
        return preferences.getBoolean(ConfigKeys.Key.conchEnabled, true);
      } else {
        return false;
      }
    } catch (Throwable t) {
      t.printStackTrace();
      return false;
    }
  }

}
