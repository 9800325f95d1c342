package de.lorvenix.de.appack.api.chat;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.portal.dto.component.itemtracker.TrackedItem;

import java.io.IOException;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The portal's Appack API, on the app's server URL with the same credentials as the loaders.
 */
public class Appack {

    public interface AppackAPI {

        /**
         * Binds this device to the tracker's item that has the item's PIN code.
         */
        @POST("itemtracker/{itemTrackerId}/register")
        Call<TrackedItem> registerToTrackedItem(@Path("itemTrackerId") String itemTrackerId, @Body TrackedItem item);

        /**
         * Updates the position of the item bound to the item's device.
         */
        @POST("itemtracker/position")
        Call<String> postCurrentPosition(@Body TrackedItem item);

        /**
         * The tracker's items that have a position.
         */
        @GET("itemtracker/{itemTrackerId}/items")
        Call<List<TrackedItem>> loadAllItems(@Path("itemTrackerId") String itemTrackerId);
    }

    private static AppackAPI appackAPI;

    public static synchronized AppackAPI getAppackAPI() {
        if (appackAPI == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    GbaApplication app = GbaApplication.getInstance();
                    Request request = chain.request().newBuilder()
                            .header("Authorization", Credentials.basic(app.getAppUser(), app.getAppPassword()))
                            .header("Device", app.getAppDeviceId())
                            .header("Accept", "application/json")
                            .build();
                    return chain.proceed(request);
                }
            }).build();
            appackAPI = new Retrofit.Builder()
                    .baseUrl(GbaApplication.getInstance().getServerUrl())
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(AppackAPI.class);
        }
        return appackAPI;
    }
}
