/*
 * Checks ApiClient's URL building and its form POST against a JDK HttpServer on a free loopback
 * port, started before and stopped after every test. The server keeps the last request body in
 * formBody and answers every path with the fixed JSON envelope and status 200, except /fail, which
 * gets 500 and a body that is not JSON. The shared callback writes each call it hears into events,
 * in order, and keeps the bean and raw body from onSuccess. A test sends one request, waits for
 * "finished", then checks the event order, the parsed bean and what the server received.
 */
package cn.galvavex.mymedbanks.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.RoboRunner;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * The plain framework Application stands in for the app's own during these tests.
 */
@RunWith(RoboRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    /**
     * The server code and message the parsed bean must expose; the body must also come back
     * unchanged as the raw string.
     */
    private static final String ENVELOPE = "{\"code\":30002,\"message\":\"登录过期\",\"data\":null}";

    private HttpServer server;
    /**
     * Volatile because the server's handler thread writes it while the test thread reads it.
     */
    private volatile String formBody;

    /** Records what the callback heard, in order. */
    private final List<String> events = new ArrayList<>();
    /**
     * Set only by onSuccess, so both stay null on the error path.
     */
    private Response bean;
    private String raw;

    @Before
    public void setUp() throws Exception {
        // xUtils is initialised with the Robolectric application before any request goes out.
        x.Ext.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, and the loopback address keeps the server
        // local; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One context at "/" handles every path, including /fail.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream body = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                // Reads until the stream ends; read blocks until it has at least one byte, so the
                // loop stops only at end of stream.
                for (int n; (n = body.read(buffer)) > 0; ) {
                    in.write(buffer, 0, n);
                }
            }
            // Stored still URL-encoded; the test decodes it before matching.
            formBody = in.toString("UTF-8");
            boolean fail = exchange.getRequestURI().getPath().equals("/fail");
            // The content length is the UTF-8 byte count, not the character count, since each
            // Chinese character in the message takes three bytes.
            byte[] out = (fail ? "broken" : ENVELOPE).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? 500 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once and frees its port for the next test.
        server.stop(0);
    }

    /**
     * Builds URLs with the port actually bound, unlike buildUrl, whose base is fixed.
     */
    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(Response response, int requestCode, String result) {
            bean = response;
            raw = result;
            events.add("success " + requestCode);
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback, int errorNo) {
            events.add("error");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            events.add("cancelled");
        }

        @Override
        public void onFinished() {
            events.add("finished");
        }
    };

    @Test
    public void buildUrlPutsThePathAfterTheBaseUrl() {
        // An empty path yields the base URL with its trailing slash, so paths are appended without
        // a leading slash.
        assertEquals("http://127.0.0.1:8080/", ApiClient.getInstance().buildUrl(""));
        assertEquals("http://127.0.0.1:8080/user/login",
                ApiClient.getInstance().buildUrl(ApiClient.getInstance().loginPath));
    }

    /** Any server code reaches onSuccess, as the bean plus the raw body; a JSONObject goes as its text. */
    @Test
    public void requestPostsFormAndParsesEnvelopeIntoBean() throws Exception {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", "13800000000");
        params.put("contact_info", new JSONObject().put("phone", "13900000000"));

        // The request code 1 comes back through onSuccess, giving the event "success 1".
        ApiClient.getInstance().request(RuntimeEnvironment.getApplication(), url("contact/add"), params, 1,
                BaseBean.class, callback);
        Robo.idleUntil(() -> events.contains("finished"));

        // Although 30002 is not a success-looking code, the envelope still reaches onSuccess,
        // followed by onFinished and nothing else.
        assertEquals("[success 1, finished]", events.toString());
        assertTrue(bean instanceof BaseBean);
        assertEquals(30002, bean.getCode());
        assertEquals("登录过期", bean.getMessage());
        assertEquals(ENVELOPE, raw);
        assertNotNull(formBody);
        // The posted form is URL-encoded; decoding it shows the JSONObject sent as its JSON text.
        String form = URLDecoder.decode(formBody, "UTF-8");
        assertTrue(form, form.contains("contact_info={\"phone\":\"13900000000\"}"));
        assertTrue(form, form.contains("username=13800000000"));
    }

    @Test
    public void serverErrorCallsOnErrorThenOnFinished() throws Exception {
        // This overload takes no request code; the 500 status must reach onError before
        // onFinished, and never onSuccess.
        ApiClient.getInstance().request(RuntimeEnvironment.getApplication(), url("fail"),
                ApiClient.getInstance().newParams(), BaseBean.class, callback);
        Robo.idleUntil(() -> events.contains("finished"));

        assertEquals("[error, finished]", events.toString());
    }
}
