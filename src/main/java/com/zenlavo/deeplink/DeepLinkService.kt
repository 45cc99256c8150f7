/*
 * Declares the Retrofit GET that fetches a link's string-map payload, sending the product key as a
 * header.
 */
package com.zenlavo.deeplink

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface DeepLinkService {
  @GET("dl_api/v3/deep-links/{linkId}/data")
  fun getDeepLinkPayload(
    @Path("linkId") linkId: String,
    @Header("cvt-mobile-product-key") productKey: String,
  ): Call<Map<String, String>>
}
