package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorrefen.fastsaver.activity.MainActivity;
import com.dorrefen.fastsaver.downloader.DownloadingTaskList;
import com.dorrefen.fastsaver.service.PowerfulDownloader;
import com.google.firebase.messaging.RemoteMessage;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.utils.MyFcmService;
import com.utils.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import standin.ConfigStandIn;
import standin.InstagramStandIn;
import standin.StandInServer;

/**
 * The host's part of Android for the start and the tests, under Robolectric: it starts the
 * stand-in servers, binds the services the app binds, builds the activities the app starts and
 * moves the paused main looper's clock.
 */
public final class Host {
    public static StandInServer server;

    /** Serves instagramDir as Instagram and configFile as the config server (either may be null). */
    public static StandInServer startStandIns(File instagramDir, File configFile) throws IOException {
        if (server == null) {
            server = new StandInServer().start();
        }
        if (instagramDir != null) {
            server.route("instagram.com", new InstagramStandIn(instagramDir));
        }
        if (configFile != null) {
            server.route(ConfigStandIn.HOST, new ConfigStandIn(configFile));
        }
        return server;
    }

    private static Application lastApp;

    /**
     * As Android would: bindService on these reaches a created service's onBind result. Once per
     * application; FileDownloader's statics outlive a test's application, so they are pointed at
     * this one, as a new process would have them.
     */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == lastApp) {
            return;
        }
        if (lastApp != null) {
            FileDownloadServiceProxy.getImpl().unbindByContext(lastApp);
        }
        lastApp = app;
        bind(PowerfulDownloader.class);
        bind(FileDownloadService.SeparateProcessService.class);
        FileDownloadHelper.holdContext(app);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    private static void bind(Class<? extends Service> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
    }

    /** Launches the app: SplashActivity, its 3 s delay, then the MainActivity it started. */
    public static MainActivity startApp() {
        bindServices();
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextStarted(MainActivity.class);
    }

    /** A link shared to the app: MainActivity built with ACTION_SEND text/plain, as the share sheet does. */
    public static MainActivity share(String link) {
        bindServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** A push message whose data holds my_fcm_array = json, delivered to MyFcmService as Firebase would. */
    public static void push(String json) {
        MyFcmService service = Robolectric.buildService(MyFcmService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").addData("my_fcm_array", json).build());
    }

    /** Builds the next activity of this class that the app asked to start; null when none was. */
    public static <T extends Activity> T nextStarted(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(cls, intent).setup().get();
            }
        }
        return null;
    }

    public static void settle() {
        settle(8000);
    }

    /**
     * Runs the main looper (moving its clock) while background work (Volley, FileDownloader, the
     * app's executor) goes on, until it has been quiet for a while or maxMs have passed.
     */
    public static void settle(long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        int quiet = 0;
        ThreadPoolExecutor executor = (ThreadPoolExecutor) DownloadingTaskList.SINGLETON.getExecutorService();
        while (System.currentTimeMillis() < end && quiet < 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            boolean busy = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
