// Stand-in for the support library's DefaultItemAnimator under its obfuscated name: the served
// DefaultItemAnimator, its short-named members handing on to the served ones of the same role.
package android.support.v7.widget;

public class c_2 extends DefaultItemAnimator {

    /** setSupportsChangeAnimations */
    public void a(boolean supportsChangeAnimations) {
        setSupportsChangeAnimations(supportsChangeAnimations);
    }
}
