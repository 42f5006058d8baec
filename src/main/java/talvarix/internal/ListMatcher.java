/*
 * Contract for comparing two string lists and reporting a count.
 */
package talvarix.internal;

import java.util.List;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface ListMatcher {

    boolean matches(List<String> g1, List<String> g2);

    int getCount();
}
