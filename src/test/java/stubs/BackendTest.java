/*
 * Exercises the Backend replacement over real HTTP and WebSocket connections. post sends a
 * form-encoded body and parses the JSON reply. One test walks through register, login, the
 * base-info update and token replacement; the other opens two push sockets for one user and
 * expects only the first to be told about the other login. Backend.reset before each test clears
 * users and tokens.
 */
package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The backend replacement over the wire, reached by the app's host names (stubs/hosts). */
public class BackendTest {

    @Before
    public void setUp() {
        // Clears the backend state so that accounts and tokens from another test do not carry
        // over.
        Backend.reset();
    }

    @Test
    public void registerThenLoginThenWrongPassword() throws Exception {
        // The values contain + and =, which a form body would misread unless they are URL-encoded.
        String form = "mobile=" + URLEncoder.encode("k3F+9w==", "UTF-8") + "&pwd=" + URLEncoder.encode("cGFzcw==", "UTF-8");
        JSONObject registered = post("/auth/registSimple.do", form);
        assertEquals(215, registered.getIntValue("code"));
        long uid = registered.getJSONObject("data").getJSONObject("user").getLongValue("id");

        JSONObject login = post("/auth/login.do", form);
        // still without its base info: a new account
        assertEquals(215, login.getIntValue("code"));
        String token = login.getJSONObject("data").getString("token");
        // Requests that need a user carry uid and token in the query string, and the form stays in
        // the body.
        String auth = "?&uid=" + uid + "&token=" + token;
        assertEquals(0, post("/user/updateBaseInfo.do" + auth, "age=30&weight=70&height=175&fatRate=20&gender=1").getIntValue("code"));
        // the token from registering was replaced by the login's
        assertEquals(Backend.BAD_TOKEN, post("/auth/getAccount.do?&uid=" + uid + "&token="
                + registered.getJSONObject("data").getString("token"), "").getIntValue("code"));
        // After the base info has been saved, login returns code 0 and no longer 215.
        assertEquals(0, post("/auth/login.do", form).getIntValue("code"));

        // Only the password part is changed, so the same mobile fails with code 202 and a message.
        JSONObject wrong = post("/auth/login.do", form.replace("cGFzcw", "b3RoZXI"));
        assertEquals(202, wrong.getIntValue("code"));
        assertTrue(wrong.getString("msg").length() > 0);
    }

    @Test
    public void secondConnectionSendsOtherLoginToTheFirst() throws Exception {
        JSONObject data = post("/auth/registSimple.do", "mobile=bW9i&pwd=cHdk").getJSONObject("data");
        String url = "ws://push.fitness-site.example/connet?appId=hiyd&osType=adr&uid="
                + data.getJSONObject("user").getLongValue("id") + "&token=" + data.getString("token") + "&v=1";
        BlockingQueue<String> first = new ArrayBlockingQueue<>(10), second = new ArrayBlockingQueue<>(10);
        Client a = new Client(url, first), b = new Client(url, second);
        assertTrue(a.connectBlocking(5, TimeUnit.SECONDS));
        assertTrue(b.connectBlocking(5, TimeUnit.SECONDS));
        // The first socket gets an otherLogin frame when the second one connects.
        String frame = first.poll(5, TimeUnit.SECONDS);
        assertTrue(frame, frame.contains("otherLogin"));
        // The newer connection gets no frame within 300 ms.
        assertEquals(null, second.poll(300, TimeUnit.MILLISECONDS));
        b.closeBlocking();
    }

    private static JSONObject post(String path, String form) throws Exception {
        // getInputStream throws on an HTTP error status, so this helper only parses success
        // replies.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + Backend.API + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            byte[] body = new byte[65536];
            int n = 0;
            // Reads until read returns 0 or -1, into a 64 KB buffer.
            for (int r; (r = in.read(body, n, body.length - n)) > 0; ) n += r;
            return JSON.parseObject(new String(body, 0, n, StandardCharsets.UTF_8));
        }
    }

    /**
     * Queues each text frame so the test can poll it with a timeout; the other callbacks do
     * nothing.
     */
    private static class Client extends WebSocketClient {
        final BlockingQueue<String> frames;

        Client(String url, BlockingQueue<String> frames) {
            super(URI.create(url));
            this.frames = frames;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            frames.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
