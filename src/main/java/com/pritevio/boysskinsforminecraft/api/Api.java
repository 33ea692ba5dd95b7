/*
 * Retrofit service: a form-encoded POST to api.php parsed as VerivcodeRlt, and a GET of app.json
 * parsed as Promotion.
 */
package com.pritevio.boysskinsforminecraft.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface Api {
    @FormUrlEncoded
    @POST("api.php")
    Call<VerivcodeRlt> vCodeRequest(@Field("action") String action,@Field("vcode") String vCode);

    @GET("app.json")
    Call<Promotion> getPromotionApp();

}
