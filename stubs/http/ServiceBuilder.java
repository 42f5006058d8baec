// Stand-in for the network library's service builder (Retrofit 2's Retrofit) under its short package name. It
// hands on to the Retrofit stand-in of the obfuscated package (c.t), which reads the service annotations and
// sends the requests; service methods may return ApiCall.
package http;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import c.CallAdapter;
import c.b_2;
import c.t;

public class ServiceBuilder {
    private final t client;

    ServiceBuilder(t client) {
        this.client = client;
    }

    /** An implementation of the service interface. */
    public <S> S create(Class<S> service) {
        return client.create(service);
    }

    public static class Builder {
        private final t.a_2 builder = new t.a_2();

        public Builder() {
            // Service methods that return ApiCall get the call itself.
            builder.a(new CallAdapter.Factory() {
                @Override
                public Object adapt(Type returnType, final b_2<?> call) {
                    Type raw = returnType instanceof ParameterizedType
                            ? ((ParameterizedType) returnType).getRawType() : returnType;
                    if (raw != ApiCall.class) {
                        return null;
                    }
                    return new ApiCall<Object>() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public ApiResponse<Object> execute() throws IOException {
                            return (ApiResponse<Object>) (ApiResponse<?>) call.a();
                        }
                    };
                }
            });
        }

        /** A converter of bodies (a factory of the obfuscated package or of the served Retrofit). */
        public Builder addConverterFactory(Object factory) {
            if (factory instanceof c.f_2.a_2) {
                builder.a((c.f_2.a_2) factory);
            } else if (factory instanceof c.Converter.Factory) {
                builder.a((c.Converter.Factory) factory);
            } else if (factory instanceof retrofit2.Converter.Factory) {
                builder.a((retrofit2.Converter.Factory) factory);
            }
            return this;
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            builder.a(factory);
            return this;
        }

        /** The address the service's paths resolve against. */
        public Builder baseUrl(String url) {
            builder.a(url);
            return this;
        }

        /** The name of this client, for the logs. */
        public Builder tag(String name) {
            builder.b(name);
            return this;
        }

        /** Keeps the defaults (the shared client). */
        public Builder applyDefaults() {
            builder.a();
            return this;
        }

        public ServiceBuilder build() {
            return new ServiceBuilder(builder.b());
        }
    }
}
