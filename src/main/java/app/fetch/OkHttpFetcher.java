/*
 * Downloads a GlideUrl with OkHttp and hands Glide the response body as an InputStream. loadData
 * builds a request from the URL and its headers, stores the Glide callback and enqueues the call
 * with this object as the OkHttp callback. OkHttp then calls onResponse or onFailure, which report
 * to the stored callback, so loadData must run first. cancel aborts the pending call. cleanup
 * closes whatever stream and body a response left behind and drops the callback.
 */
package app.fetch;

import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpFetcher implements DataFetcher, Callback {
   private final Call.Factory callFactory;
   private final GlideUrl glideUrl;
   /**
    * Volatile because cancel reads it without locking, so the call set by loadData is visible to
    * whichever thread cancels.
    */
   private volatile Call call;
   /**
    * Set in loadData, read by onResponse and onFailure, and set to null by cleanup.
    */
   private DataFetcher.DataCallback callback;
   /**
    * Kept even for a failed response so that cleanup still closes it.
    */
   private ResponseBody responseBody;
   private InputStream stream;

   public OkHttpFetcher(Call.Factory callFactory, GlideUrl glideUrl) {
      this.callFactory = callFactory;
      this.glideUrl = glideUrl;
   }

   public Class getDataClass() {
      return InputStream.class;
   }

   /**
    * Closes the stream first and then the body. An IOException from the stream is swallowed so the
    * body is still closed. Both null checks cover a failure that came before any response.
    */
   public void cleanup() {
      try {
         InputStream stream = this.stream;
         if(stream != null) {
            stream.close();
         }
      } catch (IOException ignored) {
      }

      ResponseBody responseBody = this.responseBody;
      if(responseBody != null) {
         responseBody.close();
      }

      this.callback = null;
   }

   /**
    * Does nothing if loadData has not created a call yet.
    */
   public void cancel() {
      Call call = this.call;
      if(call != null) {
         call.cancel();
      }

   }

   public DataSource getDataSource() {
      return DataSource.REMOTE;
   }

   public void loadData(Priority priority, DataFetcher.DataCallback callback) {
      Request.Builder requestBuilder = new Request.Builder().url(this.glideUrl.toStringUrl());
      Iterator<Map.Entry<String, String>> headers = this.glideUrl.getHeaders().entrySet().iterator();

      while(headers.hasNext()) {
         Map.Entry<String, String> header = headers.next();
         // addHeader appends rather than replaces, so every header entry reaches the request.
         requestBuilder.addHeader(header.getKey(), header.getValue());
      }

      Request request = requestBuilder.build();
      // Stored before enqueue, because the response callbacks may run as soon as the call is
      // queued.
      this.callback = callback;
      this.call = this.callFactory.newCall(request);
      this.call.enqueue(this);
   }

   public void onFailure(Call call, IOException e) {
      if(Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
         Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
      }

      this.callback.onLoadFailed(e);
   }

   public void onResponse(Call call, Response response) {
      this.responseBody = response.body();
      if(response.isSuccessful()) {
         // OkHttp reports -1 when the length is unknown. That value is passed on with the stream
         // unchanged.
         long contentLength = Preconditions.checkNotNull(this.responseBody).contentLength();
         this.stream = ContentLengthInputStream.obtain(this.responseBody.byteStream(), contentLength);
         this.callback.onDataReady(this.stream);
      } else {
         // For a non-2xx status such as 404, Glide gets an HttpException carrying the status
         // message and code.
         this.callback.onLoadFailed(new HttpException(response.message(), response.code()));
      }

   }
}
