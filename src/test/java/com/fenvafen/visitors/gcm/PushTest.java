/*
 * Checks how MainScreen and MyGcmListenerService handle push messages, the reminder alarm and the
 * banner request, with the stub server started before each test. push hands a JSON string to the
 * service as its "data" extra and runs the service directly. The tests expect a push to appear as
 * a CGMScreen fragment tagged "cgm_screen" while MainScreen is resumed, and as a notification once
 * it is paused. waitFor, shared with MainScreenTest, polls a condition while background requests
 * finish. shownOnStart uses it so each test goes on only after the push MainScreen shows on
 * launch.
 */
package com.fenvafen.visitors.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.fenvafen.TimeAlarm;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.visitors.MainScreen;
import com.fenvafen.visitors.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.fenvafen.visitors.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StubServer server;
    private Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushesWithMainScreenInFrontShowCGMScreen() throws Exception {
        final MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Waiting for the launch push first means the fragment lookups below find the new push
        // rather than that one.
        shownOnStart(screen);
        String picture = server.url() + "api/images/p.png";
        // The test expects the "i" value to become the fragment's url argument and a tap on the
        // image to open the "u" value.
        push("{\"t\":1,\"i\":\"" + picture + "\",\"u\":\"https://www.fenvafen.example/sale\"}");
        // The fragment transaction is posted to the main looper, so it only exists after idle.
        shadowOf(Looper.getMainLooper()).idle();
        CGMScreen shown = (CGMScreen) screen.getFragmentManager().findFragmentByTag("cgm_screen");
        assertEquals(picture, shown.getArguments().getString("url"));
        shown.getView().findViewById(R.id.img).performClick();
        // The next started activity must carry the push's link as its data.
        assertEquals("https://www.fenvafen.example/sale", shadowOf(screen).getNextStartedActivity().getDataString());

        // Only an id: the push is fetched from the backend (push 11 of the data file).
        push("{\"id\":\"11\"}");
        // The fetch goes over the network, so waitFor polls until the newest fragment's url points
        // at that push's image.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CGMScreen last = (CGMScreen) screen.getFragmentManager().findFragmentByTag("cgm_screen");
                return last.getArguments().getString("url").endsWith("api/images/push11.png");
            }
        });
        // With MainScreen in front, neither push may post a notification.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void pushWithoutMainScreenPostsANotificationThatMainScreenShows() throws Exception {
        ActivityController<MainScreen> away = Robolectric.buildActivity(MainScreen.class).setup();
        shownOnStart(away.get());
        // Pausing takes the screen out of the front, so this push must end up as a notification.
        away.pause();
        push("{\"id\":\"12\",\"message\":\"See what's new\"}");
        // Looks up the notification posted with id 0.
        Notification notification = notifications.getNotification(0);
        assertEquals("See what's new", shadowOf(notification).getContentText());
        // The saved intent behind the notification's content intent is what MainScreen is built
        // with below, as a tap on the notification would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainScreen.class.getName(), open.getComponent().getClassName());

        final MainScreen screen = Robolectric.buildActivity(MainScreen.class, open).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CGMScreen shown = (CGMScreen) screen.getFragmentManager().findFragmentByTag("cgm_screen");
                // For this push the link is read from the "linkUrl" argument rather than "url".
                return shown != null && shown.getArguments().getString("linkUrl").equals("https://www.fenvafen.example/news/12");
            }
        });
    }

    @Test
    public void reminderAlarmPostsANotificationThatOpensMainScreen() {
        // Delivers the broadcast straight to the TimeAlarm receiver; idle lets the receiver run
        // before the notification is looked up.
        app.sendBroadcast(new Intent(app, TimeAlarm.class));
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getNotification(1123);
        assertEquals(app.getString(R.string.notif_title), shadowOf(notification).getContentTitle());
        assertEquals(MainScreen.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void mainScreenStartsKeepABannerWithoutCoinsAndOneRequestQueue() throws Exception {
        // A local server on a system-chosen port answers the banner path with one banner and every
        // other path with an empty JSON object.
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = (exchange.getRequestURI().getPath().endsWith("/banners")
                        ? "{\"data\":{\"banner_id\":\"8\",\"banner\":\"b.png\",\"url\":\"https://play.google.com/store\"}}" : "{}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        api.start();
        // Set before MainScreen is built so the banner request goes to this server.
        System.setProperty("visitors.api", "http://127.0.0.1:" + api.getAddress().getPort() + "/");
        try {
            Robolectric.buildActivity(MainScreen.class).setup();
            // Polls until the banner flag is stored, then requires a coin count of 0 for it.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return new TinyDB(app).getBoolean("bannerExists");
                }
            });
            assertEquals(0, new TinyDB(app).getInt("bannerCoins"));

            // Counts live Volley dispatcher threads after one start; two more MainScreen starts
            // must not add any, so all three share one request queue.
            int threads = volleyThreads();
            Robolectric.buildActivity(MainScreen.class).setup();
            Robolectric.buildActivity(MainScreen.class).setup();
            assertEquals(threads, volleyThreads());
        } finally {
            api.stop(0);
        }
    }

    /**
     * Counts every live thread in the JVM that is a Volley NetworkDispatcher, the threads a
     * request queue runs its network requests on.
     */
    private static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher && thread.isAlive()) count++;
        }
        return count;
    }

    // On start MainScreen shows the device's last push (push 12 of the data file).
    private void shownOnStart(final MainScreen screen) throws Exception {
        // Polls until a CGMScreen fragment is attached, meaning the launch push has been shown.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getFragmentManager().findFragmentByTag("cgm_screen") != null;
            }
        });
    }

    private void push(String data) {
        // The service is built and given one start command by hand, since Robolectric only records
        // started services.
        Intent intent = new Intent(app, MyGcmListenerService.class).putExtra("data", data);
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }
}
