package com.dratetia.support.cldata.cache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stands in for a null callback; every result is discarded.
 */
public class NoopCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
