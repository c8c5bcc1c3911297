/*
 * Attaches an optional OkHttp interceptor to the client that React Native's networking module
 * builds, by installing a client-builder hook that adds the interceptor only when it is non-null.
 */
package com.lorrozo

import com.facebook.react.modules.network.NetworkingModule
import okhttp3.Interceptor
import okhttp3.OkHttpClient

abstract class HttpClientConfig {
  companion object {
    fun addInterceptor(interceptor: Interceptor?) {
      NetworkingModule.setCustomClientBuilder { clientBuilder -> addInterceptorIfNotNull(interceptor, clientBuilder) }
    }

    private fun addInterceptorIfNotNull(interceptor: Interceptor?, builder: OkHttpClient.Builder) {
      if (interceptor != null) {
        builder.addInterceptor(interceptor)
      }
    }
  }
}
