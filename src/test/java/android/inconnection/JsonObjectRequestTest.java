/*
 * Runs a JsonObjectRequest end to end against a local HTTP server on the loopback address. The
 * server records the method, the Time and Content-Type headers and the body, then answers a fixed
 * JSON object. The test sends a POST through a real Volley queue under Robolectric, pumps the main
 * looper until a listener fires, and checks both what the server saw and what the listener got.
 */
package android.inconnection;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectRequestTest {

    private HttpServer server;
    private String seen;
    private Object result;

    private String start() throws IOException {
        // Port 0 lets the system pick a free port; start builds the URL from the port actually
        // bound, and the path is irrelevant because the "/" context matches every path.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The "\\A" delimiter makes Scanner return the whole request body as one token.
                seen = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Time") + " "
                        + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                        + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                byte[] bytes = "{\"data\":{\"taps\":1}}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/banners/7/tap";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void addedHeadersAndTheBodyReachTheServerAndTheAnswerIsParsed() throws Exception {
        // Method 1 is Volley's Request.Method.POST, which is why the server records "POST".
        JsonObjectRequest request = new JsonObjectRequest(1, start(), "{\"data\":{\"user\":\"5\"}}", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                result = response;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result = error;
            }
        });
        request.set_bodyContentType("application/json");
        // The header goes into the map that getHeaders returns; the first assertion shows that
        // this map is what gets sent.
        request.getHeaders().put("Time", "1700000000");
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
        queue.add(request);
        // responses are delivered on the main looper
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        queue.stop();
        assertEquals("POST 1700000000 application/json {\"data\":{\"user\":\"5\"}}", seen);
        assertEquals(1, ((JSONObject) result).getJSONObject("data").getInt("taps"));
    }
}
