/*
 * Tests TimelinePtrHelper with a real local HTTP server that serves a two-page timeline. The
 * listener records each cursor it is asked for and enqueues an OKHttp call whose
 * ResponsePageCallBack passes the page to the helper and the StatefulLayout. Each finished call
 * bumps a counter, and the test waits on that counter before it checks the adapter's items and the
 * cursors it sent.
 */
package com.quadavan.library.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.library.adapter.RefreshAdapter;
import com.quadavan.library.net.OKHttp;
import com.quadavan.library.net.extend.ResponsePageCallBack;
import com.quadavan.library.net.response.TimelineResponse;
import com.quadavan.library.widget.StatefulLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;

/** A timeline list paged the way the app's list screens page it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefreshPtrHelperTest {

    /**
     * Parses the data object of a reply, and getItems hands its list to the paging code.
     */
    public static class Page extends TimelineResponse {
        public List<String> list;

        @Override
        public List getItems() {
            return list;
        }
    }

    private HttpServer server;
    private String base;
    private final List<String> requested = new ArrayList<>();
    private final AtomicInteger finished = new AtomicInteger();
    private TimelinePtrHelper helper;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A query that starts with timeline=t2 gets the last page (item c, next 0); any other
        // request gets the first page (a and b, cursor t2, next 1).
        server.createContext("/list", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String data = query != null && query.startsWith("timeline=t2") ? "{\"list\":[\"c\"],\"timeline\":\"t3\",\"next\":0}"
                    : "{\"list\":[\"a\",\"b\"],\"timeline\":\"t2\",\"next\":1}";
            // Wraps the page in the reply envelope with result 1 and code 0, which the callback
            // treats as a success.
            byte[] bytes = ("{\"result\":1,\"code\":0,\"msg\":\"\",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Port 0 let the system pick a free port, so the base URL is built from the port that was
        // actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Sleeps in 10 ms steps and idles the main looper so callbacks posted to the main thread run.
     * After at most 500 rounds, about 5 seconds, it asserts that exactly count calls have
     * finished.
     */
    private void awaitFinished(int count) throws InterruptedException {
        for (int i = 0; i < 500 && finished.get() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, finished.get());
    }

    /** First page on attach, then the cursor of the last reply, until next says no more; refresh replaces. */
    @Test
    public void loadsNextCursorUntilTheEndAndRefreshReplaces() throws Exception {
        RecyclerView recyclerView = new RecyclerView(RuntimeEnvironment.getApplication());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        RefreshAdapter<String, RecyclerView.ViewHolder> adapter = new RefreshAdapter<String, RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        recyclerView.setAdapter(adapter);
        final StatefulLayout statefulLayout = new StatefulLayout(RuntimeEnvironment.getApplication());
        statefulLayout.showProgress();
        // The anonymous listener reads the helper field only when onRefresh runs. By then the
        // constructor has returned and the field is set, because attach comes later.
        helper = new TimelinePtrHelper(null, recyclerView, adapter, new RefreshPtrHelper.Listener() {
            @Override
            public void onRefresh(String timeline, boolean first) {
                requested.add(timeline);
                // An empty cursor means the first page, so no query is sent; later pages send the
                // cursor taken from the previous reply.
                String url = base + "/list" + (timeline.isEmpty() ? "" : "?timeline=" + timeline);
                new OKHttp.Builder(this).build().enqueue(new Request.Builder().url(url).build(),
                        new ResponsePageCallBack<Page, TimelinePtrHelper>(helper, statefulLayout) {
                            @Override
                            public void onFinish() {
                                super.onFinish();
                                finished.incrementAndGet();
                            }
                        });
            }
        });

        helper.attach();
        awaitFinished(1);
        assertEquals("[a, b]", adapter.items.toString());
        // A successful first page moves the layout from progress to state 0, the content.
        assertEquals(0, statefulLayout.getState());

        helper.loadMore();
        awaitFinished(2);
        assertEquals("[a, b, c]", adapter.items.toString());

        // The last reply said next 0, so this loadMore sends no request; only two cursors have
        // been asked for.
        helper.loadMore();
        assertEquals("[, t2]", requested.toString());

        // Refresh starts again from the empty cursor, and the first page replaces the three items
        // rather than being appended to them.
        helper.onRefresh();
        awaitFinished(3);
        assertEquals("[a, b]", adapter.items.toString());
        assertEquals("[, t2, ]", requested.toString());
    }
}
