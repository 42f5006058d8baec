/*
 * On the first trigger call, clears firstTrigger and prints a greeting to standard output.
 */
package sdk;

public class SdkLoadIndicator_37 {
	private static boolean firstTrigger = true;
	
	private SdkLoadIndicator_37() {}
	
	public static void trigger() {
		if (firstTrigger) {
			firstTrigger = false;
			System.out.println("Hello");
		}
	}
}
