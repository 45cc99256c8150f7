// Stand-in for React Native's ReactCookieJarContainer: a cookie jar that forwards to the jar set in
// it, and keeps no cookies while none is set.
package com.facebook.react.modules.network;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class ReactCookieJarContainer implements CookieJar {
  @Nullable private CookieJar cookieJar;

  public void setCookieJar(CookieJar cookieJar) {
    this.cookieJar = cookieJar;
  }

  public void removeCookieJar() {
    this.cookieJar = null;
  }

  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    if (cookieJar != null) cookieJar.saveFromResponse(url, cookies);
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    // Unlike React Native, which drops cookies unfit for a header, this returns every loaded
    // cookie.
    return cookieJar != null ? cookieJar.loadForRequest(url) : Collections.emptyList();
  }
}
