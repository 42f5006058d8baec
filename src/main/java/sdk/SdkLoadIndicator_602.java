/*
 * On the first trigger call, clears firstTrigger and prints a loaded message to standard output.
 */
package sdk;

public class SdkLoadIndicator_602 {
	private static boolean firstTrigger = true;
	
	private SdkLoadIndicator_602() {}
	
	public static void trigger() {
		if (firstTrigger) {
			firstTrigger = false;
			System.out.println("Hello, sdk-602 loaded");
		}
	}
}
