/*
 * Runs the framework's HTTP, cookie, cache, view-injection, database and image code under
 * Robolectric against an HttpServer on a loopback port that is chosen afresh for each test. The
 * server answers ".png" paths with an 8×6 PNG. Other paths get a JSON echo of the request's
 * Content-Type, Cookie and body, or a bare 500 while `failing` is set, and counters record image
 * and failing-page hits. Requests go through GrapeHttp with one shared callback that records each
 * Response and its thread. await pumps the main looper until a reply arrives, then checks the
 * reply's request id and that the callback ran on the main looper's thread.
 */
package org.seldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import shop.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.seldario.annotation.db.Id;
import org.seldario.annotation.view.DataInject;
import org.seldario.annotation.view.ViewInject;
import org.seldario.db.GrapeDB;
import org.seldario.fragment.GrapeView;
import org.seldario.http.GrapeHttp;
import org.seldario.http.HttpUtil;
import org.seldario.http.HttpCacheConfig;
import org.seldario.http.Response;
import org.seldario.http.UploadBean;
import org.seldario.image.BitmapUtil;
import org.seldario.image.GrapeImage;

/** HTTP and images through the framework's own classes, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class GrapeFrameworkTest {

    private HttpServer server;
    private int port;
    /**
     * Written by the test thread and read on the server's handler thread, hence volatile.
     */
    private volatile boolean failing;
    /**
     * Incremented on server threads, hence atomic; the tests read the counts to prove whether a
     * request reached the server.
     */
    private final AtomicInteger imageHits = new AtomicInteger();
    private final AtomicInteger pageHits = new AtomicInteger();
    /**
     * Plain lists suffice because the callback is expected to run on the main looper, which
     * Robolectric runs on the test thread while await idles it.
     */
    private final List<Response> responses = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    /**
     * Thread and response are appended together, so await can pair them by index.
     */
    private final GrapeHttp.HttpCallback callback = response -> {
        threads.add(Thread.currentThread());
        responses.add(response);
    };

    @Before
    public void startServer() throws Exception {
        // the shop stand-in sets the JVM's trust store, which must come before the first TLS context
        ShopServer.start();
        // Port 0 lets the system pick a free port, which is read back once the server starts; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.endsWith(".png")) {
                imageHits.incrementAndGet();
                BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                body = out.toByteArray();
            } else if (failing) {
                pageHits.incrementAndGet();
                // A length of -1 sends the 500 with no body at all.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            } else {
                if (path.equals("/login")) {
                    // path=/ makes the cookie apply to every path on this host.
                    exchange.getResponseHeaders().add("Set-Cookie", "sid=s42; path=/");
                }
                Map<String, Object> reply = new HashMap<>();
                reply.put("code", 200);
                // Echoing the request lets tests see exactly which headers and body the client
                // sent.
                reply.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
                reply.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
                reply.put("body", new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                body = new Gson().toJson(reply).getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Response await(int requestId) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper
        // each round so that callbacks posted to it can run.
        for (int i = 0; i < 500 && responses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("no reply reached the callback", responses.isEmpty());
        // Replies are taken in arrival order, so the oldest one must carry the id that the
        // caller's request returned.
        Response response = responses.remove(0);
        assertEquals(requestId, response.getRequestId());
        assertEquals(Looper.getMainLooper().getThread(), threads.remove(0));
        return response;
    }

    private Map<?, ?> json(int requestId) throws InterruptedException {
        return await(requestId).getModel(Map.class);
    }

    /**
     * The value holds non-ASCII characters and a space, so the form encoding shows in the echoed
     * body; a null cache posts without caching.
     */
    private int post(String url, HttpCacheConfig cache) {
        Map<String, String> params = new HashMap<>();
        params.put("name", "张 三");
        return GrapeHttp.getInstance().post(url, params, callback, cache);
    }

    @Test
    public void postsFormAndMultipartReplyingOnMainLooperWithRequestId() throws Exception {
        Map<?, ?> form = json(post("http://127.0.0.1:" + port + "/index.php?route=mobile/user/login", null));
        // Each of the two characters becomes three percent-encoded UTF-8 bytes, and the space
        // becomes '+', as in URL form encoding.
        assertEquals("name=%E5%BC%A0+%E4%B8%89", form.get("body"));

        // Five known bytes go into the file so that the part's content can be matched verbatim in
        // the echoed body.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write("PHOTO".getBytes("UTF-8"));
        out.close();
        List<UploadBean> beans = new ArrayList<>();
        beans.add(new UploadBean(file.getAbsolutePath(), "upfile", "a.jpg", "image/jpeg"));
        Map<String, String> params = new HashMap<>();
        params.put("product_id", "7");
        Map<?, ?> upload = json(GrapeHttp.getInstance().upload("http://127.0.0.1:" + port + "/up", beans, params, callback));
        assertTrue(((String) upload.get("type")).startsWith("multipart/form-data; boundary="));
        String body = (String) upload.get("body");
        // The file part must carry the field name, file name and MIME type from its UploadBean,
        // with CRLF line ends and a blank line before the content.
        assertTrue(body.contains("name=\"upfile\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nPHOTO\r\n"));
        assertTrue(body.contains("name=\"product_id\"\r\n\r\n7\r\n"));
    }

    @Test
    public void cookieGoesBackToItsHostOnly() throws Exception {
        // The login reply's Set-Cookie is stored; an echo to the same host sends it back, while
        // "localhost" is a different host name and gets none.
        await(post("http://127.0.0.1:" + port + "/login", null));
        assertEquals("sid=s42", json(post("http://127.0.0.1:" + port + "/echo", null)).get("cookie"));
        assertNull(json(post("http://localhost:" + port + "/echo", null)).get("cookie"));
        // kept out of shared storage, and handed to pages even for an address without a path
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".sjsh/cookie/127.0.0.1").exists());
        // setCookie is expected to copy the stored cookie into the WebView CookieManager even for
        // a URL that has no path.
        HttpUtil.setCookie(Robolectric.buildActivity(Activity.class).setup().get(), "http://127.0.0.1:" + port);
        assertEquals("sid=s42", CookieManager.getInstance().getCookie("http://127.0.0.1:" + port));
    }

    @Test
    public void failedRequestIsAnsweredFromCacheOnlyWhenAsked() throws Exception {
        HttpCacheConfig cache = new HttpCacheConfig(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1:" + port + "/index.php?route=mobile/product/commentlist";
        // The first post succeeds and is stored by the cache config; the next one hits the 500 and
        // must come back flagged isCache, equal to the fresh reply.
        Map<?, ?> fresh = json(post(url, cache));
        failing = true;
        Response cached = await(post(url, cache));
        assertTrue(cached.isCache());
        assertEquals(fresh, cached.getModel(Map.class));
        // Without a cache config, the 500 itself reaches the callback.
        assertEquals(500, await(post(url, null)).getCode());
        // a POST that the server took is not sent again, and an error page is no download
        assertEquals(2, pageHits.get());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        assertFalse(HttpUtil.download(url, file));
        // A 500 answer must make download return false and leave no file behind.
        assertFalse(file.exists());
    }

    @ViewInject(id = 0)
    public static class Row extends GrapeView {
        private View filled;
        private long count;
        private double price;
        private boolean seen;
        @Id
        private String key;

        @DataInject(id = 7)
        private void fill(View view) {
            filled = view;
        }
    }

    @Test
    public void privateDataMethodIsCalledAndBeansOfEveryFieldTypeComeBackFromTheDatabase() {
        FrameLayout layout = new FrameLayout(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        child.setId(7);
        layout.addView(child);
        Row row = new Row();
        // With the layout as parent, getView is expected to find the child with id 7 and pass it
        // to the private fill method.
        row.getView(LayoutInflater.from(RuntimeEnvironment.getApplication()), layout, null);
        assertSame(child, row.filled);

        GrapeDB db = GrapeDB.create(RuntimeEnvironment.getApplication());
        row.key = "a";
        // 12345678901 is beyond int range, so any narrowing on the way through the database would
        // change it.
        row.count = 12345678901L;
        row.price = 2.5;
        row.seen = true;
        // The View reference is cleared before saving, so the stored bean holds no view.
        row.filled = null;
        db.saveOrUpdate(row);
        Row back = db.findById(Row.class, "a");
        assertEquals(12345678901L, back.count);
        assertEquals(2.5, back.price, 0);
        assertTrue(back.seen);
    }

    @Test
    public void remoteImageBecomesBackgroundAndCacheClears() throws Exception {
        View view = new View(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1:" + port + "/image/a.png";
        GrapeImage.getInstance().setBackground(view, url);
        // setBackground fetches asynchronously, so this polls the main looper for up to about five
        // seconds until a bitmap background appears.
        for (int i = 0; i < 500 && !(view.getBackground() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Width 8 is the width of the PNG that the server draws.
        assertEquals(8, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
        View second = new View(RuntimeEnvironment.getApplication());
        GrapeImage.getInstance().setBackground(second, url);
        // The second view gets its bitmap at once from the cache, and the server still counts one
        // image hit.
        assertTrue(second.getBackground() instanceof BitmapDrawable);
        assertEquals(1, imageHits.get());

        // After cleanCache the same URL must be fetched again, raising the hits to 2.
        BitmapUtil.cleanCache();
        View third = new View(RuntimeEnvironment.getApplication());
        GrapeImage.getInstance().setBackground(third, url);
        for (int i = 0; i < 500 && third.getBackground() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, imageHits.get());
        // A "null" URL and an unreachable port 1 must not replace the bitmap that the third view
        // already shows.
        GrapeImage.getInstance().setBackground(third, "null");
        GrapeImage.getInstance().setBackground(third, "http://127.0.0.1:1/none.png");
        assertTrue(third.getBackground() instanceof BitmapDrawable);
    }
}
