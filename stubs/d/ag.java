// Stand-in for OkHttp 3's MultipartBody under its obfuscated name; hands on to the served okhttp3.MultipartBody.
package d;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class ag extends RequestBody {
    /** MultipartBody.FORM */
    public static final MediaType e = new MediaType(MultipartBody.FORM);

    final MultipartBody multipart;

    ag(MultipartBody multipart) {
        super(multipart);
        this.multipart = multipart;
    }

    /** parts */
    public List<b_2> do__2() {
        List<b_2> parts = new ArrayList<b_2>();
        for (MultipartBody.Part part : multipart.parts()) {
            parts.add(new b_2(part));
        }
        return parts;
    }

    /** MultipartBody.Part */
    public static final class b_2 {
        final MultipartBody.Part part;

        b_2(MultipartBody.Part part) {
            this.part = part;
        }

        public MultipartBody.Part toOkHttp() {
            return part;
        }
    }

    /** MultipartBody.Builder */
    public static class a_2 {
        private final MultipartBody.Builder builder = new MultipartBody.Builder();

        /** setType */
        public a_2 a(MediaType type) {
            builder.setType(MediaType.unwrap(type));
            return this;
        }

        /** addFormDataPart */
        public a_2 do__2(String name, String value) {
            builder.addFormDataPart(name, value);
            return this;
        }

        /** addFormDataPart */
        public a_2 do__3(String name, String fileName, okhttp3.RequestBody body) {
            builder.addFormDataPart(name, fileName, body);
            return this;
        }

        /** build */
        public ag a() {
            return new ag(builder.build());
        }
    }
}
