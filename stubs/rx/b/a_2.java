// Stand-in for RxJava 1's Action0 under its obfuscated name, whose one method is a(); hands on to the served rx.functions.Action0.
package rx.b;

public interface a_2 extends rx.functions.Action0 {
    void a();

    @Override
    default void call() {
        a();
    }
}
