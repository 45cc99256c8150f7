/*
 * Carries the HTTP status and optional error body of a failed response.
 */
package com.zenlavo.deeplink

import okhttp3.ResponseBody

class DeepLinkServiceException(
  val httpCode: Int,
  val errorBody: ResponseBody?,
) : RuntimeException()
