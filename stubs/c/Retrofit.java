// Stand-in for Retrofit 2's Retrofit under the obfuscated package, with its plain member names; the work
// is c.t's.
package c;

import okhttp3.OkHttpClient;

public class Retrofit extends t {
    Retrofit(Builder builder) {
        super(builder);
    }

    /** this client (the short name that callers chain before create) */
    public Retrofit b() {
        return this;
    }

    public static class Builder extends t.a_2 {
        @Override
        public Builder b(String name) {
            super.b(name);
            return this;
        }

        @Override
        public Builder a(String url) {
            super.a(url);
            return this;
        }

        @Override
        public Builder a(String[] urls) {
            super.a(urls);
            return this;
        }

        @Override
        public Builder a(OkHttpClient client) {
            super.a(client);
            return this;
        }

        @Override
        public Builder a(f_2.a_2 factory) {
            super.a(factory);
            return this;
        }

        @Override
        public Builder a(Converter.Factory factory) {
            super.a(factory);
            return this;
        }

        @Override
        public Builder a(retrofit2.Converter.Factory factory) {
            super.a(factory);
            return this;
        }

        @Override
        public Builder a(CallAdapter.Factory factory) {
            super.a(factory);
            return this;
        }

        @Override
        public Builder a(boolean cacheable) {
            super.a(cacheable);
            return this;
        }

        @Override
        public Builder a() {
            return this;
        }

        public Builder baseUrl(String url) {
            return a(url);
        }

        public Builder client(OkHttpClient client) {
            return a(client);
        }

        public Builder addConverterFactory(Converter.Factory factory) {
            return a(factory);
        }

        public Builder addConverterFactory(f_2.a_2 factory) {
            return a(factory);
        }

        public Builder addConverterFactory(retrofit2.Converter.Factory factory) {
            return a(factory);
        }

        public Builder addCallAdapterFactory(CallAdapter.Factory factory) {
            return a(factory);
        }

        @Override
        public Retrofit b() {
            return new Retrofit(this);
        }

        public Retrofit build() {
            return b();
        }
    }
}
