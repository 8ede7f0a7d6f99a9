/*
 * Declares the HTTP endpoints the app calls: registering a device token, linking it to a user and
 * member id, and fetching a league's sections, a section's pages, a customer's roster registration
 * page and the bottom action bar buttons. Each method returns an unexecuted Retrofit Call, and the
 * caller chooses whether to run it synchronously or asynchronously. Paths begin with "/", so
 * Retrofit resolves them from the host root of the base URL.
 */
package com.calnetix.gcamtour.interfaces;

import com.calnetix.gcamtour.client.MasterRosterRegistration;
import com.calnetix.gcamtour.client.Section;
import com.calnetix.gcamtour.client.SectionPages;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * API interface
 *
 */
public interface RetrofitApi {

    /**
     * Sends the token and its type as form fields; the response body is read as a plain String.
     */
    @FormUrlEncoded
    @POST("/api/user_device_tokens")
    Call<String> postDeviceToken(@Field("device_token") String deviceToken,
                                 @Field("token_type") String tokenType);

    /**
     * Same endpoint as postDeviceToken, with an extra token_region form field.
     */
    @FormUrlEncoded
    @POST("/api/user_device_tokens")
    Call<String> postDeviceTokenAustralia(@Field("device_token") String deviceToken,
                                 @Field("token_type") String tokenType, @Field("token_region") String region);

    /**
     * Form-encoded PATCH that attaches the given user and member ids to an already posted device
     * token.
     */
    @FormUrlEncoded
    @PATCH("/api/user_device_tokens/update_user_id")
    Call<String> updateUserId(@Field("device_token") String deviceToken, @Field("user_id") String userId,
                                       @Field("member_id") String memberId);

    /**
     * Expects a JSON array whose objects map keys to Section values; the league id fills the path
     * segment.
     */
    @GET("/api/leagues/{league_id}/sections?gcat_mobile_app=true")
    Call<ArrayList<HashMap<String, Section>>> getAllSections(@Path("league_id") String leagueId);

    @GET("/api/sections/{section_id}?gcat_mobile_app=true")
    Call<HashMap<String, SectionPages>> getPages(@Path("section_id") String sectionId);

    @GET("/api/customers/{customer_id}/get_master_roster_registration_page?gcat_mobile_app=true")
    Call<MasterRosterRegistration> getMasterRoster(@Path("customer_id") String customerId);

    /**
     * Unlike the other endpoints this path has no /api prefix, and the buttons are returned as raw
     * Gson JSON for the caller to parse.
     */
    @GET("/customers/{id}/leagues/{league_id}/buttons?gcat_mobile_app=true")
    Call<JsonArray> getActionBarButtonsUS(@Path("id") String id, @Path("league_id") String leagueId);
}
