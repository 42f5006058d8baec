package sdk;

public class SdkLoadIndicator_7 {
	private static boolean firstTrigger = true;
	
	private SdkLoadIndicator_7() {}
	
	public static void trigger() {
		// Prints only on the first call per loaded class; later calls do nothing.
		if (firstTrigger) {
			firstTrigger = false;
			System.out.println("Hello");
		}
	}
}
