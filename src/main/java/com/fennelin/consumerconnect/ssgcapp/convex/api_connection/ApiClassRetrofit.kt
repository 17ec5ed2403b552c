/*
 * Declares the app's HTTP endpoints as a Retrofit interface and builds one shared proxy for them.
 * Callers get the proxy through getInstance().apis, call a method to obtain a Call, then run it
 * with execute or enqueue; nothing goes over the network before that. The proxy runs on an OkHttp
 * client that logs headers, masks the Authorization value and allows 60 seconds each for
 * connecting, reading and writing. Every method except getToken sends the caller's Authorization
 * header and decodes the reply into EncryptModel. getToken instead posts form fields to token and
 * returns raw JSON.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.api_connection

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ConstantsSSGC
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Holds the single Retrofit proxy for the process, reached through the companion's getInstance.
 */
@Suppress("OverridingDeprecatedMember")
class ApiClassRetrofit  // Setting up retrofitt
/**
 * The private constructor means getInstance is the only way to obtain an instance, so the client
 * and proxy are built at most once per cached instance.
 */
private constructor() {
    // Assigned exactly once, in init, from the base URL captured at companion initialisation, so a
    // later change to ConstantsSSGC.baseURL does not reach this proxy.
    val apis: Apis

    @Suppress("DEPRECATION")
    interface Apis {

        /**
         * Form-encoded: each map entry becomes one name=value field in the body. Retrofit rejects
         * a null key or value when the call is built, and every FieldMap method below follows the
         * same rule.
         */
        @FormUrlEncoded
        @POST("api/DeactivateProfile")
        fun deactiveAccount(@Header("Authorization") auth: String, @FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/deleteUserAccount")
        fun deleteAccount(@Header("Authorization") auth: String, @FieldMap params: HashMap<String, String>): Call<EncryptModel>

        /**
         * Uses two named Field parameters instead of a map, so the form always carries exactly the
         * keys type and version, each URL-encoded by Retrofit.
         */
        @FormUrlEncoded
        @POST("api/checkVersion")
        fun getCheckVersion(@Header("Authorization") auth: String, @Field("type") type: String,
                            @Field("version") version:String
        ): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/Login")
        fun getLoginData(@Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/SignUpNew")
        fun setRegistration(@Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/ResetPassword")
        fun getResetData(@Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/VerifyOTP")
        fun verifyOTP(@Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/GetOTPSMS")
        fun getOTP(@Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/VerifyOTPNew")
        fun verifyOTPEbill(@Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/GetOTPNew")
        fun getOTPEbill(@Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/UpdateEmail")
        fun updateEmailAddress(@Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/CheckConnectionStatus")
        fun getCheckConnectionStatus(@Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        /**
         * Multipart e-bill form without CNIC data. Any part passed as null is left out of the body
         * rather than sent empty, so only non-null fields reach the server.
         */
        @Multipart
        @POST("api/e-bill-form")
        fun submitEbillForm(@Header("Authorization") auth: String,
                            @Part("customernumber")customerNumber: RequestBody?,
                            @Part("fullname") fullname: RequestBody?,
                            @Part("address_as_per_ssgc") address_as_per_ssgc: RequestBody?,
                            @Part("fullname_as_per_cnic") fullname_as_per_cnic: RequestBody?,
                            @Part("email_address") email_address: RequestBody?,
                            @Part("confirm_email_address") confirm_email_address: RequestBody?,
                            @Part("mobile_network") mobile_network: RequestBody?,
                            @Part("customer_type") customer_type: RequestBody?,
                            @Part("you_wish_to_register") you_wish_to_register: RequestBody?,
                            @Part("updating_cnic_onbill") updating_cnic_onbill: RequestBody?,
                            @Part("mobilenumber") mobilenumber: RequestBody?,
                            @Part("customer_acknowledgement") customer_acknowledgement: RequestBody?,
                            @Part("is_mobile_otp_verified") is_mobile_otp_verified: RequestBody?,
                            @Part("ownere_mail") ownere_mail: RequestBody?,
                            @Part("owner_contact") owner_contact: RequestBody?

        ): Call<EncryptModel>

        /**
         * Overload posting to the same path with three extra parts: the cnic text and two file
         * parts. The file parts have no name in their annotation, so each MultipartBody.Part must
         * carry its own form name and filename, set when the caller builds it.
         */
        @Multipart
        @POST("api/e-bill-form")
        fun submitEbillForm(@Header("Authorization") auth: String,
                            @Part("customernumber")customerNumber: RequestBody?,
                            @Part("fullname") fullname: RequestBody?,
                            @Part("address_as_per_ssgc") address_as_per_ssgc: RequestBody?,
                            @Part("fullname_as_per_cnic") fullname_as_per_cnic: RequestBody?,
                            @Part("email_address") email_address: RequestBody?,
                            @Part("confirm_email_address") confirm_email_address: RequestBody?,
                            @Part("mobile_network") mobile_network: RequestBody?,
                            @Part("customer_type") customer_type: RequestBody?,
                            @Part("you_wish_to_register") you_wish_to_register: RequestBody?,
                            @Part("updating_cnic_onbill") updating_cnic_onbill: RequestBody?,
                            @Part("mobilenumber") mobilenumber: RequestBody?,
                            @Part("customer_acknowledgement") customer_acknowledgement: RequestBody?,
                            @Part("is_mobile_otp_verified") is_mobile_otp_verified: RequestBody?,
                            @Part("ownere_mail") ownere_mail: RequestBody?,
                            @Part("owner_contact") owner_contact: RequestBody?,
                            @Part("cnic") user_cnic: RequestBody?,
                            @Part user_cnic_front: MultipartBody.Part?,
                            @Part user_cnic_back: MultipartBody.Part?

        ): Call<EncryptModel>

        /**
         * A POST with no parameters, so Retrofit sends an empty request body and only the header
         * carries data. getAdsData, getFeed and getMapKey behave the same way.
         */
        @POST("api/e-form-fields")
        fun getEbillformData( @Header("Authorization") auth: String): Call<EncryptModel>

        /**
         * A GET with only a header parameter, so nothing but the path and the Authorization value
         * is sent.
         */
        @GET("api/GetMedia")
        fun getMedia( @Header("Authorization") auth: String): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/InitiateMATransaction")
        fun submitEasyPaisaform(@Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/GetFacilitationCentre")
        fun getCentersData( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/GetCngCentre")
        fun getStationsData( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/LodgeComplaint")
        fun getLodgeComplainData( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/home_test")
        fun getHomeMainData( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/GetAboutUs")
        fun getAboutData( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/Tour")
        fun submitTour( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/complaintTransactionsHistory")
        fun getComplainHistory( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/GetProfile")
        fun getUser( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/GetHelp")
        fun getHelp( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/ContactUs")
        fun submitContactUs( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/MyBill")
        fun getMyBill( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/DownloadMyBill")
        fun downloadBill( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/BillHistory")
        fun getBillHistory( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/ComplaintSubmission")
        fun submitComplain( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        /**
         * Multipart leak report. lat and long travel as text parts, so the caller turns the
         * coordinates into RequestBody strings. A null user_photo, like any null part, is simply
         * omitted.
         */
        @Multipart
        @POST("api/ReportLeakage")
        fun addReportLeackage(@Header("Authorization") auth: String,
                            @Part("lat") lat: RequestBody?,
                            @Part("long") long: RequestBody?,
                            @Part("location") location: RequestBody?,
                            @Part("landmark") landmark: RequestBody?,
                            @Part("telco") telco: RequestBody?,
                            @Part("c_code") c_code: RequestBody?,
                            @Part("mobile_number") mobile_number: RequestBody?,
                            @Part("description") description: RequestBody?,
                            @Part("customer_id") customer_id: RequestBody?,
                            @Part("customer_number") customerNumber: RequestBody?,
                            @Part user_photo: MultipartBody.Part?
        ): Call<EncryptModel>

        /**
         * Takes the same eleven parts, with the same names and the same null-skipping behaviour,
         * as addReportLeackage; only the path differs.
         */
        @Multipart
        @POST("api/ReportTheft")
        fun addReportTheft(@Header("Authorization") auth: String,
                              @Part("lat") lat: RequestBody?,
                              @Part("long") long: RequestBody?,
                              @Part("location") location: RequestBody?,
                              @Part("landmark") landmark: RequestBody?,
                              @Part("telco") telco: RequestBody?,
                              @Part("c_code") c_code: RequestBody?,
                              @Part("mobile_number") mobile_number: RequestBody?,
                              @Part("description") description: RequestBody?,
                              @Part("customer_id") customer_id: RequestBody?,
                              @Part("customer_number") customerNumber: RequestBody?,
                              @Part user_photo: MultipartBody.Part?
        ): Call<EncryptModel>

        /**
         * A null user_profile_picture drops the image part, so a profile update can go out with
         * text fields only.
         */
        @Multipart
        @POST("api/UpdateProfile")
        fun updateProfile(@Header("Authorization") auth: String,
                             @Part("first_name") first_name: RequestBody?,
                             @Part("last_name") last_name: RequestBody?,
                             @Part("mobile_number") mobile_number: RequestBody?,
                             @Part("telco") telco: RequestBody?,
                             @Part("email") email: RequestBody?,
                             @Part("address") address: RequestBody?,
                             @Part("customer_id") customer_id: RequestBody?,
                             @Part user_profile_picture: MultipartBody.Part?
        ): Call<EncryptModel>

        /**
         * is_primary is sent as a text part, so the server receives whatever string the caller put
         * into the RequestBody.
         */
        @Multipart
        @POST("api/AddAccount")
        fun addAccount(@Header("Authorization") auth: String,
                          @Part("customer_id") customer_id: RequestBody?,
                          @Part("customer_number") customer_number: RequestBody?,
                          @Part("customer_name") customer_name: RequestBody?,
                          @Part("is_primary") is_primary: RequestBody?,
                          @Part user_profile_picture: MultipartBody.Part?
        ): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/MyAccount")
        fun getSingleAccount(@Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @POST("api/getAd")
        fun getAdsData( @Header("Authorization") auth: String): Call<EncryptModel>

        @POST("api/GetFeeds")
        fun getFeed( @Header("Authorization") auth: String): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/PayBill")
        fun getBillPayment( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/GetNotifications")
        fun getNotificationData( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @GET("api/GetTelcos")
        fun getTelcos( @Header("Authorization") auth: String): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/OrderSummary")
        fun getOrderSummary( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        @FormUrlEncoded
        @POST("api/recieveMessage")
        fun recieveMessage( @Header("Authorization") auth: String,@FieldMap params: HashMap<String, String>): Call<EncryptModel>

        /**
         * The only endpoint with no Authorization header and a path outside api/. Its reply is
         * parsed as a generic JsonElement, so the caller reads fields from the tree itself. The
         * path still resolves against the same base URL.
         */
        @FormUrlEncoded
        @POST("token")
        fun getToken(@FieldMap params: HashMap<String, String>): Call<JsonElement>

        @GET("api/GetComplainType")
        fun getComplainType( @Header("Authorization") auth: String): Call<EncryptModel>

        /**
         * Sends parent_type_id as a single form field; parent_id is only the Kotlin parameter
         * name.
         */
        @FormUrlEncoded
        @POST("api/ComplainTypes")
        fun getComplainTypes( @Header("Authorization") auth: String,@Field("parent_type_id") parent_id: String
        ): Call<EncryptModel>

        @POST("api/keys")
        fun getMapKey( @Header("Authorization") auth: String): Call<EncryptModel>

        @GET("api/GetCommercialConnection")
        fun getCommercialConnection( @Header("Authorization") auth: String): Call<EncryptModel>

        @GET("api/GetIndustrialConnection")
        fun getIndustrialConnection( @Header("Authorization") auth: String): Call<EncryptModel>

        @GET("api/connection-fields")
        fun getDomesticConnection( @Header("Authorization") auth: String): Call<EncryptModel>

        /**
         * The caller supplies the whole body, including its content type, and Retrofit sends it
         * untouched. A null sendData makes Retrofit throw when the call is built, so callers must
         * always pass a body.
         */
        @POST("api/DomesticConnection")
        fun addDomesticConnection(@Header("Authorization") auth: String,
                                  @Body sendData: RequestBody?): Call<EncryptModel>

        /**
         * Same body rule as addDomesticConnection: the caller builds the full body, and it must
         * not be null.
         */
        @POST("api/addMessage")
        fun addMessage(@Header("Authorization") auth: String,
                                  @Body sendData: RequestBody?): Call<EncryptModel>
    }

    companion object {
        /**
         * Read once when the companion is first initialised, before any instance is built, and
         * used as the Retrofit base URL.
         */
        private val ApiURL: String = ConstantsSSGC.baseURL
        /**
         * Cached instance; it stays null until getInstance first runs and is never reset
         * afterwards.
         */
        private var instance: ApiClassRetrofit? = null
        /**
         * JvmStatic lets Java callers write ApiClassRetrofit.getInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun getInstance(): ApiClassRetrofit {
            // The first call builds the client by running the init block below. Later calls return
            // the same object, so all callers share one OkHttp client and its connection pool.
            if (instance == null) {
                instance = ApiClassRetrofit()
            }
            // The assertion holds because instance is assigned just above when it was null and is
            // never set back to null.
            return instance!!
        }

    }

    // Builds the logger, the OkHttp client, Gson and Retrofit in that order, because each step
    // feeds the next; apis must be assigned here for the val to compile.
    init {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // At HEADERS level the logger writes each request and response line together with its
        // headers.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
        // Only the Authorization header value is masked in the log. At HEADERS level the request
        // and response bodies, form fields included, are not logged.
        httpLoggingInterceptor.redactHeader("Authorization")
        // All three timeouts are 60 seconds. readTimeout and writeTimeout limit each single socket
        // read or write, not the whole call, so a slow but steady transfer can take longer
        // overall.
        val okHttpClient = OkHttpClient()
            .newBuilder()
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        // Lenient parsing lets Gson accept JSON that strict mode rejects, such as unquoted names
        // or single-quoted strings.
        var gson: Gson = GsonBuilder()
            .setLenient()
            .create()
        // Retrofit requires the base URL to end with a slash, or build throws. Relative paths such
        // as api/Login are then appended after it.
        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(ApiURL)
            .client(okHttpClient)
            .build()
        // Creates a dynamic proxy. Retrofit checks each method's annotations when that method is
        // first invoked, so a malformed declaration fails at that call rather than here.
        apis = retrofit.create(Apis::class.java)
    }


}
