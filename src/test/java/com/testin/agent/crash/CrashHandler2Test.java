/*
 * Checks `CrashHandler2`'s crash reporting against a local `CrashReportServer` whose URL is passed
 * through the "testin.report.url" system property. `setUp` installs a default uncaught handler
 * that records into `passedOn` before creating `handler`, so the handler captures it as the
 * handler to call next, and `tearDown` restores the real one. `newProcess` clears the private
 * singleton by reflection so a fresh handler is built, as after a restart; tests call it after
 * changing the URL property or the cached reports. Reports are read back from `server.reports()`
 * as JSON objects with "type" and "content".
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;
import com.testin.agent.data.ReportCache;
import com.testin.agent.host.CrashReportServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashHandler2Test {

    /**
     * Every throwable the handler forwards to the previous default handler, in order.
     */
    private final List<Throwable> passedOn = new ArrayList<>();
    private Thread.UncaughtExceptionHandler previous;
    private CrashReportServer server;
    private Application app;
    private CrashHandler2 handler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new CrashReportServer(0);
        System.setProperty("testin.report.url", server.url());
        // Kept so `tearDown` can put the JVM's handler back for other test classes.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        handler = newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("testin.report.url");
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    // a new process: CrashHandler2 made again, capturing the current default handler
    private CrashHandler2 newProcess() throws Exception {
        Field instance = CrashHandler2.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Nulling the static field makes the next `getInstance` construct a new handler instead of
        // returning the cached one.
        instance.set(null, null);
        return CrashHandler2.getInstance(app);
    }

    /**
     * The "content" object of the i-th report received, counting from 0.
     */
    private JSONObject content(int i) throws Exception {
        return server.reports().get(i).getJSONObject("content");
    }

    @Test
    public void uncaughtExceptionPostsSubmitReportThenCallsPreviousHandler() throws Exception {
        IllegalStateException crash = new IllegalStateException("boom");
        // Called directly on the test thread, so the test keeps running after the handler returns.
        handler.uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, server.reports().size());
        assertEquals("submit", server.reports().get(0).getString("type"));
        String trace = content(0).getString("message");
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
        // The stack trace includes this test method's frame, whose name begins
        // "uncaughtException…".
        assertTrue(trace, trace.contains("CrashHandler2Test.uncaughtException"));
        // `List.of` equality compares exceptions by identity, so the very same instance must have
        // been passed on.
        assertEquals(List.of(crash), passedOn);
    }

    @Test
    public void secondCrashKillsProcessWithoutAnotherReport() {
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("first"));
        // After the first crash the process is still alive; only a second crash on the same
        // handler kills it.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        handler.uncaughtException(Thread.currentThread(), new RuntimeException("second"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(1, server.reports().size());
        assertEquals(1, passedOn.size());
    }

    @Test
    public void offlineReportIsSavedAndGoesWithNextOneClearedOnlyOnEn0() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the handler treat the device as offline, so nothing is
        // posted but the crash is still passed on.
        shadowOf(cm).setActiveNetworkInfo(null);
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("offline"));
        assertEquals(0, server.reports().size());
        assertEquals(1, passedOn.size());
        shadowOf(cm).setActiveNetworkInfo(online);

        // a server that answers en 1: the new report is saved too, the cached one kept
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/cpi/crash", exchange -> {
            byte[] answer = "{\"en\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        System.setProperty("testin.report.url", "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            newProcess().uncaughtException(Thread.currentThread(), new RuntimeException("refused"));
        } finally {
            refusing.stop(0);
        }
        File saved = new File(app.getFilesDir(), "testin_reports");
        // Two files: the offline report and the refused one.
        assertEquals(2, saved.list().length);

        System.setProperty("testin.report.url", server.url());
        newProcess().uncaughtException(Thread.currentThread(), new RuntimeException("online"));
        // The fresh "online" report arrives first, then one cached report, the older "offline"
        // one.
        assertEquals(2, server.reports().size());
        assertTrue(content(0).getString("message").contains("online"));
        assertTrue(content(1).getString("message").contains("offline"));
        // One file is left, holding the "refused" report, since only the `en 0` upload cleared a
        // cached report.
        assertEquals(1, saved.list().length);
        assertTrue(new ReportCache(app).getCachedReport().toJson().toString().contains("refused"));
        // Three crashes, each passed on once, across three handlers.
        assertEquals(3, passedOn.size());
    }

    @Test
    public void reportPolicy1OnlySaves() {
        // `commit` writes synchronously, so the policy is in place before the crash is handled.
        app.getSharedPreferences("testin_agent", Context.MODE_PRIVATE).edit().putInt("report_policy", 1).commit();
        handler.uncaughtException(Thread.currentThread(), new RuntimeException("kept"));

        assertEquals(0, server.reports().size());
        assertNotNull(new ReportCache(app).getCachedReport());
        assertEquals(1, passedOn.size());
    }

    @Test
    public void reportCrashAsyncReportsOnceThenSkips() throws Exception {
        // Code 2 produces a report of type "exception" whose message is the second argument.
        handler.reportCrashAsync(2, "caught", "trace");
        // The report goes out on another thread; `reportDone` is polled until it turns true.
        await(() -> handler.reportDone);
        assertEquals(1, server.reports().size());
        assertEquals("exception", server.reports().get(0).getString("type"));
        assertEquals("caught", content(0).getString("message"));

        handler.reportCrashAsync(2, "again", "trace");
        // The tag is matched exactly as the handler spells it. The second call only logs and sends
        // nothing.
        assertTrue(ShadowLog.getLogsForTag("TesetinCrashHandler").stream()
                .anyMatch(log -> log.msg.equals("Exception info is reported")));
        assertEquals(1, server.reports().size());
        assertNull(new ReportCache(app).getCachedReport());
    }

    /**
     * Polls every 5 ms for up to 10 s. The final assert evaluates the condition once more, so a
     * late success still passes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline)
            Thread.sleep(5);
        assertTrue("timed out", done.getAsBoolean());
    }
}
