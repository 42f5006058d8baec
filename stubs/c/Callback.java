// Stand-in for Retrofit 2's Callback under the obfuscated package, with its plain member names.
package c;

public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
