/*
 * Wraps whatever made a deep link URL invalid as its cause.
 */
package com.zenlavo.deeplink

class DeepLinkValidationException(cause: Throwable) : RuntimeException(cause)
