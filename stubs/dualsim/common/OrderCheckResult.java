/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

/** What the SDK found out about the SIM's data plan ("king card"): 1 yes, -1 no, 0 unknown. */
public class OrderCheckResult {
    public int kingcard;
    public int product;
    public String stateTag;
    public String phoneNum;
    public int operator;
    public String activationUrl;

    @Override
    public String toString() {
        return "OrderCheckResult{kingcard=" + kingcard + ", product=" + product + ", stateTag=" + stateTag
                + ", phoneNum=" + phoneNum + ", operator=" + operator + ", activationUrl=" + activationUrl + "}";
    }
}
