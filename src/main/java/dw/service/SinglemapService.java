/*
 * Declares the backend's HTTP endpoints for Retrofit, each returning an RxJava Observable of a
 * Gson-parsed reply model. The RETROFIT constant holds the shared client setup: base URL from the
 * sfinder.api system property, Gson conversion and RxJava call adaptation. An implementation is
 * obtained by passing this interface to RETROFIT.create. Most calls send the uid and token query
 * pair; the password reset, both login calls and registration take no uid.
 */
package dw.service;

import dw.chat.model.ChatCountryResponse;
import dw.msg.Msg;
import dw.user.model.NewusersAppResponse;
import dw.user.model.UserFavoriteResponse;
import dw.user.model.UserFgloginResponse;
import dw.user.model.UserForgotpassResponse;
import dw.user.model.UserListResponse;
import dw.user.model.UserLoginResponse;
import dw.user.model.UserProfileResponse;
import dw.user.model.UserRegistrationResponse;
import dw.user.model.UserReportResponse;
import dw.user.model.UserSinglemapLoginResponse;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface SinglemapService {

    @GET("user.list")
    Observable<UserListResponse> userList(@Query("uid") int uid,
                                          @Query("token") String token,
                                          @Query("gender") int gender,
                                          @Query("profileCity") String profileCity,
                                          @Query("profileCountry") String profileCountry
    );

    @GET("user.report")
    Observable<UserReportResponse> userReport(@Query("uid") int uid,
                                              @Query("token") String token,
                                              @Query("to_user_id") int to_user_id,
                                              @Query("report_option") int report_option
    );

    @GET("user.favorite")
    Observable<UserFavoriteResponse> userFavorite(@Query("uid") int uid,
                                                 @Query("token") String token,
                                                 @Query("type") String type,
                                                 @Query("favorite_user_id") int favorite_user_id
    );

    @GET("user.profile")
    Observable<UserProfileResponse> userProfile(@Query("uid") int uid,
                                                @Query("token") String token,
                                                @Query("user_id") int user_id);


    @GET("user.login")
    Observable<UserLoginResponse> userLogin(@Query("uid") int uid,
                                            @Query("token") String token
    );

    @GET("user.newusersapp")
    Observable<NewusersAppResponse> userNewusersApp(@Query("uid") int uid,
                                                    @Query("token") String token
    );


    /**
     * Needs no session, only an email and a language code. The code is sent as lang even though
     * the parameter is named langcode.
     */
    @GET("user.forgotpass")
    Observable<UserForgotpassResponse> userSinglemapForgotPass(@Query("profileemail") String profileemail,
                                                               @Query("lang") String langcode
    );


    /**
     * The fixed ostype=1 stays in the path, and Retrofit appends the declared query parameters
     * after it, as in user.fglogin?ostype=1&lastlogintype=…&token=…
     */
    @GET("user.fglogin?ostype=1")
    Observable<UserFgloginResponse> userFacebookLogin(@Query("lastlogintype") int lastlogintype,
                                                      @Query("token") String token,
                                                      @Query("gender") int gender,
                                                      @Query("profileimage") String profileimage,
                                                      @Query("profileid") String profileid,
                                                      @Query("profileemail") String profileemail,
                                                      @Query("profilename") String profilename,
                                                      @Query("profilecountry") String profilecountry,
                                                      @Query("profilecity") String profilecity,
                                                      @Query("profilelat") String profilelat,
                                                      @Query("profilelon") String profilelon,
                                                      @Query("deviceid") String deviceid
    );

    @FormUrlEncoded
    @POST("user.singlemaplogin?ostype=1")
    Observable<UserSinglemapLoginResponse> userSinglemapLogin(@Query("profileemail") String profileemail,
                                                              @Field("password") String password
    );

    /**
     * Replies with a bare Msg status instead of a dedicated response model.
     */
    @GET("user.storelocation")
    Observable<Msg> storeLocation(@Query("uid") int uid,
                                  @Query("token") String token,
                                  @Query("user_lat") String user_lat,
                                  @Query("user_lon") String user_lon,
                                  @Query("user_country") String user_country,
                                  @Query("user_city") String user_city
    );


    /**
     * Mixes query and body parameters. Only password goes in the form body; name, both email
     * fields, gender and deviceid travel in the URL after ostype=1.
     */
    @FormUrlEncoded
    @POST("user.registration?ostype=1")
    Observable<UserRegistrationResponse> userSinglemapRegistration(@Query("profilename") String profilename,
                                                                   @Query("profileemail") String profileemail,
                                                                   @Query("profileemail2") String profileemail2,
                                                                   @Field("password") String password,
                                                                   @Query("gender") int gender,
                                                                   @Query("deviceid") String deviceid
    );


    @GET("chat.country")
    Observable<ChatCountryResponse> chatCountry(@Query("uid") int uid,
                                                @Query("token") String token,
                                                @Query("chat_room_name") String chat_room_name);


    /**
     * Built once, when the interface is first initialized, so the sfinder.api property must be set
     * before then; later changes are ignored. Retrofit requires the base URL to end with a slash,
     * and the relative endpoint names resolve beneath it.
     */
    Retrofit RETROFIT = new Retrofit.Builder()
            .baseUrl(System.getProperty("sfinder.api", "https://api.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();

}
