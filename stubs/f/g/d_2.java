// Stand-in for a Kotlin ranges helper under its obfuscated name (coerceAtLeast).
package f.g;

public final class d_2 {
    private d_2() {
    }

    /** coerceAtLeast: the value, or the minimum when the value is below it */
    public static int for__2(int value, int minimum) {
        return Math.max(value, minimum);
    }
}
