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

/**
 * Glide data fetcher that loads a GlideUrl through OkHttp. It is also the OkHttp callback, so the
 * result comes back on OkHttp's callback thread.
 */
public class OkHttpFetcher implements DataFetcher, Callback {
   private final Call.Factory callFactory;
   private final GlideUrl glideUrl;
   /**
    * Volatile because cancel() can run on a different thread from the one that set the call in
    * loadData().
    */
   private volatile Call call;
   private DataFetcher.DataCallback callback;
   private ResponseBody response;
   private InputStream stream;

   public OkHttpFetcher(Call.Factory var1, GlideUrl var2) {
      this.callFactory = var1;
      this.glideUrl = var2;
   }

   public Class getDataClass() {
      return InputStream.class;
   }

   /**
    * The stream is closed before the body. An IOException from the stream is ignored, so the body
    * is still closed and the callback is still cleared.
    */
   public void cleanup() {
      try {
         InputStream var1 = this.stream;
         if(var1 != null) {
            var1.close();
         }
      } catch (IOException var2) {
         ;
      }

      ResponseBody var3 = this.response;
      if(var3 != null) {
         var3.close();
      }

      this.callback = null;
   }

   public void cancel() {
      Call var1 = this.call;
      if(var1 != null) {
         var1.cancel();
      }

   }

   public DataSource getDataSource() {
      return DataSource.REMOTE;
   }

   public void loadData(Priority var1, DataFetcher.DataCallback var2) {
      Request.Builder var3 = (new Request.Builder()).url(this.glideUrl.toStringUrl());
      Iterator var6 = this.glideUrl.getHeaders().entrySet().iterator();

      while(var6.hasNext()) {
         Map.Entry var4 = (Map.Entry)var6.next();
         var3.addHeader((String)var4.getKey(), (String)var4.getValue());
      }

      Request var5 = var3.build();
      // The callback is stored before enqueue, so onResponse or onFailure never sees it as null.
      this.callback = var2;
      this.call = this.callFactory.newCall(var5);
      this.call.enqueue(this);
   }

   public void onFailure(Call var1, IOException var2) {
      // 3 is Log.DEBUG.
      if(Log.isLoggable("OkHttpFetcher", 3)) {
         Log.d("OkHttpFetcher", "OkHttp failed to obtain result", var2);
      }

      this.callback.onLoadFailed(var2);
   }

   public void onResponse(Call var1, Response var2) {
      // The body is kept even for failed responses, so that cleanup() closes it.
      this.response = var2.body();
      if(var2.isSuccessful()) {
         // Wrapping the stream ties reads to the declared body length.
         long var3 = Preconditions.checkNotNull(this.response).contentLength();
         this.stream = ContentLengthInputStream.obtain(this.response.byteStream(), var3);
         this.callback.onDataReady(this.stream);
      } else {
         // A non-2xx status is reported as an HttpException that carries the status code.
         this.callback.onLoadFailed(new HttpException(var2.message(), var2.code()));
      }

   }
}
