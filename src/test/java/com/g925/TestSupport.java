package com.g925;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.AriaManager;
import com.arialyy.aria.core.inf.AbsReceiver;
import com.g925.other.UserManager;
import com.g925.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.welralia.net.convert.Convert;
import com.welralia.net.model.UserModel;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the replacement server on the app's address, and waiting for its answers. */
public final class TestSupport {
    /** The port of the app's site setting (R.array.sites). */
    public static final int PORT = StubServer.DEFAULT_PORT;
    private static StubServer sServer;
    /** The Application of the test that last called server(): a new one means a new test. */
    private static Application sApp;

    private TestSupport() {
    }

    /**
     * The replacement server, started once for the whole run. Tests call it first, so it also
     * gives each test what a device gives the app and Robolectric doesn't, and forgets what earlier
     * tests left behind:
     * <ul>
     * <li>Android's own HTTP client for HttpURLConnection (the download library reads the header
     * "Content-Length" by its exact name; the JVM's header map is case-sensitive and the JVM's HTTP
     * server sends "Content-length");</li>
     * <li>free storage, and the normal permissions a device grants at install;</li>
     * <li>no download tasks or listeners of earlier tests (the download library keeps them in its
     * first test's database and Application);</li>
     * <li>no FileProvider roots of earlier tests (cached in a static field, while Robolectric gives
     * each test new app folders).</li>
     * </ul>
     */
    public static synchronized StubServer server() {
        if (sServer == null) {
            sServer = StubServer.start(PORT);
            URL.setURLStreamHandlerFactory(p -> "http".equals(p) ? new com.android.okhttp.HttpHandler() : null);
        }
        Application app = RuntimeEnvironment.getApplication();
        if (app == sApp) {
            return sServer;
        }
        sApp = app;
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Map<String, AbsReceiver> receivers = AriaManager.getInstance().getReceiver();
        for (AbsReceiver receiver : new ArrayList<>(receivers.values())) {
            receiver.destroy();
        }
        receivers.clear();
        Aria.download(app).removeAllTask(true);
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return sServer;
    }

    /**
     * Runs the main looper until the condition holds: HTTP answers come from OkHttp's threads and
     * reach the screens through the main looper. The looper's clock moves with the time waited.
     * Fails after timeoutMs.
     */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
        }
    }

    /** Waits until every HTTP call the app has made is answered; fails after timeoutMs. */
    public static void waitForCalls(long timeoutMs) {
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        waitUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0, timeoutMs);
    }

    /**
     * Holds the app's requests whose path ends with the given one ("" for all) until release is
     * counted down, as a slow server does; a request cancelled meanwhile is never answered.
     * Returns the working client, which the test puts back.
     */
    public static OkHttpClient holdRequests(String path, CountDownLatch release) {
        OkHttpClient online = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(online.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith(path)) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        }).build());
        return online;
    }

    /** Lets time pass (network answers arrive, delayed work runs), running the main looper. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs the phone's user in as the login screen would leave it (asks the server for an SMS code,
     * logs in with it, keeps the user), for tests of screens that need a login.
     */
    public static UserModel loginAs(String mobile) {
        server();
        post("index/person/getcode", new FormBody.Builder().add("mobile", mobile));
        JsonObject answer = post("index//person/login", new FormBody.Builder().add("type", "1")
                .add("mobile", mobile).add("code", sServer.lastCode(mobile)));
        UserModel user = Convert.fromJson(answer.get("data").toString(), UserModel.class);
        UserManager.getInstance().saveUser(user);
        return user;
    }

    /** A POST straight to the replacement server, as another client would make it. */
    public static JsonObject post(String path, FormBody.Builder form) {
        Request request = new Request.Builder().url("http://localhost:" + PORT + "/" + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews of the activity's window, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
