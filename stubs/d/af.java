// Stand-in for OkHttp 3's FormBody under its obfuscated name; hands on to the served okhttp3.FormBody.
package d;

import okhttp3.FormBody;

public class af extends z {
    final FormBody form;

    af(FormBody form) {
        super(form);
        this.form = form;
    }

    /** size */
    public int a() {
        return form.size();
    }

    /** name */
    public String a(int index) {
        return form.name(index);
    }

    /** value */
    public String b(int index) {
        return form.value(index);
    }

    /** FormBody.Builder */
    public static class a_2 {
        private final FormBody.Builder builder = new FormBody.Builder();

        /** add */
        public a_2 a(String name, String value) {
            builder.add(name, value);
            return this;
        }

        /** build */
        public af a() {
            return new af(builder.build());
        }
    }
}
