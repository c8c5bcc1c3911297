/*
 * Builds and caches a media3 DataSource.Factory that fetches over React Native's shared OkHttp
 * client, so player requests use the app's cookie store. getDataSourceFactory reuses the static
 * cached factory unless it is given non-empty headers, in which case it builds a new factory and
 * caches that one. The user agent is computed once and then reused. Both cached values are static,
 * so every caller shares them.
 */
package com.lorrozo.Module.IMAVideoPlayer;

import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.network.CookieJarContainer;
import com.facebook.react.modules.network.ForwardingCookieHandler;
import com.facebook.react.modules.network.OkHttpClientProvider;

import java.util.Map;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

public abstract class PlayerDataSourceProvider {
    private static String userAgent;
    /**
     * One factory is shared by the whole process and is replaced whenever non-empty headers are
     * passed.
     */
    private static DataSource.Factory dataSourceFactory;

    private static DataSource.Factory createDataSourceFactory(
            ReactContext context, DefaultBandwidthMeter listener, Map headers) {
        // DefaultDataSource.Factory handles local URI schemes itself and hands http and https
        // requests to the OkHttp factory built below.
        return new DefaultDataSource.Factory(
                context, buildDataSourceFactory(context, listener, headers));
    }

    private static HttpDataSource.Factory buildDataSourceFactory(
            ReactContext reactContext, DefaultBandwidthMeter listener, Map headers) {
        OkHttpClient client = OkHttpClientProvider.getOkHttpClient();
        // Share React Native's cookie store with the player's HTTP client
        CookieJarContainer nativeCookieJar = (CookieJarContainer) client.cookieJar();
        ForwardingCookieHandler reactCookieHandler = new ForwardingCookieHandler(reactContext);
        nativeCookieJar.setCookieJar(new JavaNetCookieJar(reactCookieHandler));

        // The user agent is the value cached by getUserAgent.
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(client)
                .setUserAgent(getUserAgent(reactContext))
                .setTransferListener(listener);

        if (headers != null) {
            dataSourceFactory.setDefaultRequestProperties(headers);
        }

        return dataSourceFactory;
    }

    public static DataSource.Factory getDataSourceFactory(
            ReactContext reactContext, DefaultBandwidthMeter listener, Map headers) {
        // For example, a first call with null headers builds a factory, a second null call reuses
        // it, and a call with an Authorization header rebuilds it; later calls without headers
        // then reuse the factory with that header and the listener it was built with.
        if (dataSourceFactory == null || (headers != null && !headers.isEmpty())) {
            dataSourceFactory = createDataSourceFactory(reactContext, listener, headers);
        }
        return dataSourceFactory;
    }

    public static String getUserAgent(ReactContext context) {
        // Computed from the first context given, then returned unchanged for every later context.
        if (userAgent == null) {
            userAgent = Util.getUserAgent(context, "VideoProject");
        }
        return userAgent;
    }
}
