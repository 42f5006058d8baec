// Stand-in for Retrofit 2's Gson converter factory under its obfuscated name; hands on to the served Gson.
package c.b.a;

import java.io.IOException;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import c.f_2;
import c.t;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class a_2 extends f_2.a_2 {
    private final Gson gson;

    protected a_2(Gson gson) {
        this.gson = gson;
    }

    /** create */
    public static a_2 a() {
        return new a_2(new Gson());
    }

    /** create */
    public static a_2 a(Gson gson) {
        return new a_2(gson);
    }

    @Override
    public f_2<?, ?> a(Type type, Annotation[] annotations, t retrofit) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new f_2<ResponseBody, Object>() {
            @Override
            public Object a(ResponseBody value) throws IOException {
                Reader reader = value.charStream();
                try {
                    return adapter.fromJson(reader);
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public f_2<?, ?> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, t retrofit) {
        final Type bodyType = type;
        return new f_2<Object, RequestBody>() {
            @Override
            public RequestBody a(Object value) {
                return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), gson.toJson(value, bodyType));
            }
        };
    }
}
