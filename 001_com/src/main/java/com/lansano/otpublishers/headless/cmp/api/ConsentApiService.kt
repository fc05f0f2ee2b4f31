package com.lansano.otpublishers.headless.cmp.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/** The consent platform's data requests: a GET of a whole address, answered as text. */
interface ConsentApiService {
    @GET
    fun fetch(@Url url: String): Call<String>
}
