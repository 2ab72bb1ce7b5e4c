/*
 * Declares Retrofit calls that each POST a form-encoded "token" field to a path relative to the
 * client's base URL and parse the reply into a typed list.
 */
package com.velvevo.tracker.Api;

import com.velvevo.tracker.Repo.Repo_log_list;
import com.velvevo.tracker.Repo.Repo_user_info;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Api_service {
    @FormUrlEncoded
    @POST("UserLogs/getUserLogs")
    Call<List<Repo_log_list>> getUserLogs(@Field("token") String token);

    @FormUrlEncoded
    @POST("Main/getUserInfo")
    Call<List<Repo_user_info>> getUser_info(@Field("token") String token);

}
