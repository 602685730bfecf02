package com.pelvavio.musicplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import android.support.design.widget.TabLayout;

import com.pelvavio.musicplayer.MainActivity;
import com.pelvavio.musicplayer.R;
import com.pelvavio.musicplayer.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the host's part around the app under Robolectric, as a phone would: the device state
 * (storage, the storage permission; the network is up by default), the launcher's start of
 * SplashActivity, the activities the app starts, and its started services run as Android runs
 * them. Used by the start class and the tests; it holds none of the app's logic.
 */
public final class Host {
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();
    private static int startId;
    /** How long each stream plays; a run may make it longer. */
    public static int streamMillis = 5000;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void prepareDevice(boolean storageMounted) {
        ShadowEnvironment.setExternalStorageState(storageMounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 2 GB of free space on the external storage (4 KB blocks)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Robolectric.buildContentProvider(LegacyMediaStore.class).create(MediaStore.AUTHORITY);
        // The player plays whatever stream it is given, as a device would, for streamMillis.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(streamMillis, 100));
    }

    /** The update answer of the stand-in that startSites starts; a run may rewrite it. */
    public static final File UPDATE_FILE = new File("target/update.json");

    /**
     * Makes sure the sites' stand-in (stubs/server) answers on the port the JVM proxy names,
     * starting it, with UPDATE_FILE as its update answer, when nothing listens there yet.
     */
    public static void startSites() throws IOException, InterruptedException {
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "8089"));
        if (listening(port)) return;
        Files.copy(Paths.get("stubs/server/update.json"), UPDATE_FILE.toPath(), StandardCopyOption.REPLACE_EXISTING);
        String java = ProcessHandle.current().info().command().orElse("java");
        Process process = new ProcessBuilder(java, "stubs/server/SiteStub.java", String.valueOf(port),
                "stubs/server/catalogue.tsv", UPDATE_FILE.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/sitestub.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300 && !listening(port); i++) Thread.sleep(100);
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts SplashActivity the way the launcher does. */
    public static SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashActivity.class);
        return started(Robolectric.buildActivity(SplashActivity.class, intent).setup());
    }

    private static <T extends Activity> T started(ActivityController<T> controller) {
        activities.put(controller.get(), controller);
        return controller.get();
    }

    /** The controller of an activity the host started, to take it through the phone's lifecycle. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        return activities.get(activity);
    }

    /**
     * Launches the app on a phone with storage and follows the splash into the main screen, once
     * its tabs are set up. Fails when the splash does not get there.
     */
    public static MainActivity openMainScreen() {
        prepareDevice(true);
        launch();
        Activity[] next = new Activity[1];
        if (!runUntil(() -> (next[0] = startNextActivity()) != null, 30000) || !(next[0] instanceof MainActivity)) {
            throw new IllegalStateException("the splash did not open the main screen: " + next[0]);
        }
        MainActivity main = (MainActivity) next[0];
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        runUntil(() -> tabs.getTabCount() == 3, 30000);
        return main;
    }

    /**
     * Runs the main looper and the started services, letting background threads work and the
     * looper's clock go on with real time, until done holds or the time runs out. Returns whether
     * done held.
     */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        return run(done, millis, true);
    }

    /** As runUntil, while the phone has not yet got round to starting the app's services. */
    public static boolean idleUntil(BooleanSupplier done, long millis) {
        return run(done, millis, false);
    }

    private static boolean run(BooleanSupplier done, long millis, boolean services) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (services) runStartedServices();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The next activity the app asked to start, created and shown, or null. */
    @SuppressWarnings("unchecked")
    public static Activity startNextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return started(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running instance of a service the app started, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller != null ? (T) controller.get() : null;
    }

    /** Ends the app's process: its services are destroyed, as when the phone kills the app. */
    public static void endProcess() {
        for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
        services.clear();
        activities.clear();
        streamMillis = 5000;
    }

    /** Delivers each startService intent to its service, created once, as Android does. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
    }
}
