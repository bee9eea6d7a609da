package com.almetro.betsim.android.data.network

import com.google.gson.GsonBuilder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services. The endpoints are settings (Java system properties
 * betsim.cache.endpoint and betsim.payu.endpoint) that default to services on this machine.
 */
object ApiAdapter {
    val CACHE_ENDPOINT: String
        get() = System.getProperty("betsim.cache.endpoint") ?: "http://localhost:8090/"

    val PAYU_ENDPOINT: String
        get() = System.getProperty("betsim.payu.endpoint") ?: "http://localhost:8091/payments-api/"

    /**
     * Only fields marked @Expose are read and written, under their @SerializedName.
     */
    fun <T> createService(clazz: Class<T>, baseUrl: String): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
        .build()
        .create(clazz)

    /**
     * Hands the body to callback; a failed call or an empty answer hands a new default instance
     * of clazz instead, whose fields then tell the failure.
     */
    fun <T> callEnqueue(call: Call<T>, clazz: Class<T>, callback: (T) -> Unit) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                callback(response.body() ?: clazz.newInstance())
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                callback(clazz.newInstance())
            }
        })
    }
}
