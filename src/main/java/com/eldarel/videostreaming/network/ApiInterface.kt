/*
 * Declares the server's endpoints for Retrofit, and each method returns a Call that the caller
 * enqueues. Paths are relative to ApiClient's base URL and request bodies are serialized by Gson.
 * Paged lists take their page number as a query parameter.
 */
package com.eldarel.videostreaming.network

import com.eldarel.videostreaming.models.AccountDetailsResponse
import com.eldarel.videostreaming.models.BannerResponse
import com.eldarel.videostreaming.models.CategoryContentResponse
import com.eldarel.videostreaming.models.ChangePasswordRequest
import com.eldarel.videostreaming.models.Content
import com.eldarel.videostreaming.models.ForgotPasswordResponse
import com.eldarel.videostreaming.models.Genre
import com.eldarel.videostreaming.models.GenreRequest
import com.eldarel.videostreaming.models.Language
import com.eldarel.videostreaming.models.LoginRequest
import com.eldarel.videostreaming.models.LoginResponse
import com.eldarel.videostreaming.models.Notification
import com.eldarel.videostreaming.models.User
import com.eldarel.videostreaming.models.ViewAllRequest
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiInterface {

    /**
     * Sent without a token when none is stored yet, since the interceptor adds the header only for
     * a non-empty token.
     */
    @POST("api/login")
    fun login(@Body loginRequest: LoginRequest): Call<LoginResponse>

    @POST("api/logout")
    fun logout(): Call<JsonObject>

    @GET("api/account")
    fun getAccountDetails(): Call<AccountDetailsResponse>

    @POST("api/change-password")
    fun changePassword(@Body changePasswordRequest: ChangePasswordRequest): Call<JsonObject>

    /**
     * The body is a JSON object built by hand to carry the phone.
     */
    @POST("api/forgot-password")
    fun forgotPassword(@Body phone: JsonObject): Call<ForgotPasswordResponse>

    @GET("api/languages")
    fun getLanguages(): Call<List<Language>>

    /** Body: {"language": [ids]}. */
    @POST("api/languages")
    fun saveLanguages(@Body languages: JsonObject): Call<JsonObject>

    /**
     * Genres and banners take the same GenreRequest of language ids and category.
     */
    @POST("api/genres")
    fun getGenres(@Body genreRequest: GenreRequest): Call<List<Genre>>

    @POST("api/banners")
    fun getBanners(@Body genreRequest: GenreRequest): Call<BannerResponse>

    /**
     * Only filter_options is set on User here, and its null fields are left out of the JSON.
     * HomeFragment asks for page 1.
     */
    @POST("api/category-content")
    fun getCategoryContent(@Body user: User, @Query("page") page: Int): Call<List<CategoryContentResponse>>

    @POST("api/view-all")
    fun viewAll(@Body viewAllRequest: ViewAllRequest, @Query("page") page: Int): Call<List<Content>>

    /**
     * Full details of one content, which PlayerDataCallback handles.
     */
    @GET("api/content/{id}")
    fun getparticular(@Path("id") id: Int): Call<Content>

    /** Toggles the like; answers {"liked": …, "total_likes": …}. */
    @POST("api/content/{id}/like")
    fun toggleLike(@Path("id") id: Int): Call<JsonObject>

    /** Toggles watch later; answers {"watchlater": …}. */
    @POST("api/content/{id}/watch-later")
    fun toggleWatchLater(@Path("id") id: Int): Call<JsonObject>

    /**
     * Each User in the list is read as a watch-later row through its later_movies.
     */
    @GET("api/watch-later")
    fun getWatchLaterContent(): Call<List<User>>

    @GET("api/notifications")
    fun getNotifications(): Call<List<Notification>>

    /**
     * Only query is set on User here, so the other null fields are left out of the body.
     */
    @POST("api/search")
    fun getSearchResult(@Body user: User): Call<List<Content>>
}
