package com.obvara.android.obvara;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.obvara.android.obvara.authentication.AuthenticationManager;
import com.obvara.android.obvara.authentication.AuthenticationManagerFactory;
import com.obvara.android.obvara.post.service.MediaUploadService;
import com.obvara.android.obvara.post.service.ObvaraPostService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Android host's part for AppStart and the tests: starts the activities and services the
 * app asks for (binding started services for bindService), runs the main looper while background
 * work goes on, and reaches the server replacement (tools/run.sh points this JVM at it).
 */
public final class AndroidHost {

    public static final String V3 = "https://services.sample-service.example/v3/web/app.php/public/api/";

    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    /** The service each one binds to with BIND_AUTO_CREATE in onCreate, which Android creates on that bind. */
    private static final Map<String, Class<? extends Service>> BINDS = Collections.singletonMap(
            MediaUploadService.class.getName(), ObvaraPostService.class);

    private AndroidHost() {
    }

    /** Creates, starts and resumes the activity of the intent, as Android does. */
    public static Activity launch(Intent intent) {
        // This device has no Play services, whose advertising id the ad SDK asks for.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the MAIN/LAUNCHER activity that the manifest names. */
    public static Activity launchApp() {
        Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Runs the app until it starts an activity, then launches that activity. */
    public static Activity next(long millis) {
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return started[0] == null ? null : launch(started[0]);
    }

    /** Runs the main looper and the started services until done holds or millis pass. */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            runServices();
            if (done.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper and the started services for millis. */
    public static void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Hands each intent passed to startService to its service, creating the service first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void runServices() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = application.getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                System.out.println("Not for this app: " + intent);
                continue;
            }
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class) type, intent).create().handleIntent().destroy();
                    continue;
                }
                ServiceController<?> controller = services.get(type.getName());
                // As on Android, a service the app is bound to outlives its stopSelf.
                if (controller == null || shadowOf(controller.get()).isStoppedBySelf() && !bound(application)) {
                    Class<? extends Service> bound = BINDS.get(type.getName());
                    if (bound != null && !services.containsKey(bound.getName())) {
                        create(bound, new Intent(RuntimeEnvironment.getApplication(), bound));
                    }
                    controller = create(type, intent);
                }
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Creates a plain service and makes it the one bindService reaches. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ServiceController<?> create(Class<? extends Service> type, Intent intent) {
        ServiceController<?> controller = Robolectric.buildService((Class) type, intent).create();
        services.put(type.getName(), controller);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(RuntimeEnvironment.getApplication(), type),
                new ComponentName(RuntimeEnvironment.getApplication(), type), controller.get().onBind(intent));
        return controller;
    }

    /** Whether one of the app's own connections (not a library's) is bound to a service. */
    private static boolean bound(ShadowApplication application) {
        for (ServiceConnection connection : application.getBoundServiceConnections()) {
            if (connection.getClass().getName().startsWith("com.obvara.")) {
                return true;
            }
        }
        return false;
    }

    /** Calls the server replacement directly, for a test's own set-up; returns the status and body. */
    public static String[] call(String method, String url, String token, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Obvara-AccessToken", token);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new String[]{String.valueOf(code), body.toString("UTF-8")};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers a new user (password "secret1") on the server and completes the PIN mailed to its address, as the
     * user would; returns {user id, access token, device id}.
     */
    public static String[] register(String email) throws Exception {
        JSONObject user = new JSONObject(call("POST", V3 + "user", null, "firstname=Ann&lastname=Lee&email=" + email
                + "&password=secret1&platform=mobile&uuid=test&device=test")[1]);
        String[] session = {user.getString("user_id"), user.getString("access_token"), user.getString("device_id")};
        call("POST", V3 + "user/" + session[0] + "/pin", session[1], "");
        call("PUT", V3 + "user/" + session[0] + "/pin/" + pins(email).get(0) + "/complete", session[1], "");
        return session;
    }

    /** The PINs mailed to the address since the server replacement started, oldest first, as it logs them (next to its hosts file's folder). */
    public static List<String> pins(String email) {
        Path log = Paths.get(System.getProperty("jdk.net.hosts.file")).getParent().resolveSibling("server.log");
        List<String> pins = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(log)) {
                if (line.startsWith("verification PIN for " + email + ": ")) {
                    pins.add(line.substring(line.lastIndexOf(' ') + 1));
                }
            }
            return pins;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a new user on the server, then stores the session the way the app's login does. */
    public static String[] signIn(String email) throws Exception {
        String[] session = register(email);
        AuthenticationManager manager = AuthenticationManagerFactory.getAuthenticationManager(RuntimeEnvironment.getApplication());
        manager.saveUserID(session[0]);
        manager.saveDeviceId(Long.parseLong(session[2]));
        manager.saveAccessToken(session[1]);
        manager.getUser().saveUserEMail(email);
        manager.getUser().saveUserVerified(true);
        return session;
    }

    /** Connects a network account of the given kind to the user's default group on the server. */
    public static void addAccount(String[] session, String kind) throws Exception {
        String org = new JSONObject(call("GET", V3 + "user/" + session[0], session[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).getJSONObject("organization").getString("id");
        call("POST", V3 + "user/" + session[0] + "/organization/" + org + "/network/" + kind + "/login", session[1],
                "data=" + URLEncoder.encode("{\"user\":{\"email\":\"ann@" + kind + ".example\",\"password\":\"secret1\"}}", "UTF-8"));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
