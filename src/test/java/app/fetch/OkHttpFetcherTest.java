/*
 * Runs OkHttpFetcher against a local MockWebServer that is started before each test and shut down
 * after it. The load helper hands a callback to loadData and waits on a future that ends up
 * holding either the body as text or an exception. Each test therefore asserts on one returned
 * object, whichever callback fired.
 */
package app.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpFetcherTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own server and queued responses
     * never carry over.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private Object load(String path) throws Exception {
        // The callback may run on another thread; the future carries its value back to the test
        // thread.
        CompletableFuture<Object> result = new CompletableFuture<>();
        OkHttpFetcher fetcher = new OkHttpFetcher(new OkHttpClient(), new GlideUrl(server.url(path).toString()));
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<Object>() {
            @Override
            public void onDataReady(Object data) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ((InputStream) data).transferTo(out);
                    result.complete(out.toString("UTF-8"));
                } catch (Exception e) {
                    // A read failure goes into the future like a load failure, so the test
                    // receives it as the value instead of timing out.
                    result.complete(e);
                }
            }

            @Override
            public void onLoadFailed(Exception e) {
                result.complete(e);
            }
        });
        // Waits at most 10 seconds; a fetch that never calls back makes get throw
        // TimeoutException.
        Object value = result.get(10, TimeUnit.SECONDS);
        // Runs only once the result is in, after the body stream has already been read.
        fetcher.cleanup();
        return value;
    }

    @Test
    public void bodyStreamReachesTheCallback() throws Exception {
        server.enqueue(new MockResponse().setBody("image-bytes"));
        assertEquals("image-bytes", load("/a.png"));
        // takeRequest shows that the fetcher asked the server for exactly the path it was given.
        assertEquals("/a.png", server.takeRequest().getPath());
    }

    @Test
    public void non2xxGivesHttpExceptionWithStatus() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        Object failure = load("/missing.png");
        assertTrue(failure instanceof HttpException);
        // A 404 answer reaches onLoadFailed as an HttpException that carries that status.
        assertEquals(404, ((HttpException) failure).getStatusCode());
    }
}
