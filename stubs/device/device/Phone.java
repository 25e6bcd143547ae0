// Stand-in for the phone that runs the app: it holds the music on its external storage, serves the
// media store, keeps the activity stack (results included) and the app's service alive as the
// system does, and lets time pass. It runs inside Robolectric.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Phone {
    /** An activity on the stack, with the request that started it when one awaits its result. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent request;
        int requestCode;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> mStack = new ArrayList<Entry>();
    private final Class<? extends Service> mServiceClass;
    private ServiceController<? extends Service> mService;
    /** Reads the activity starts that any context made. */
    private final Activity mProbe = Robolectric.buildActivity(Activity.class).get();
    /** A request for another app's activity (the gallery, the crop tool), waiting for its answer. */
    public ShadowActivity.IntentForResult pendingRequest;

    public Phone(Class<? extends Service> serviceClass) throws Exception {
        // The external storage (the SD card) is mounted where the phones of the app's time had it.
        File card = new File("/mnt/sdcard");
        delete(card);
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        File music = new File(card, "Music");
        music.mkdirs();
        for (File song : new File("stubs/music").listFiles()) {
            Files.copy(song.toPath(), new File(music, song.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Background work runs at once, in order; its results reach the screen when the phone idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mServiceClass = serviceClass;
        // The phone's clock shows today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        newService();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Opens the launcher activity of the manifest, as the home screen does. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        idle();
        return top();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    public Service service() {
        return mService.get();
    }

    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The service's ongoing notification, or null. */
    public Notification notification() {
        return shadowOf(service()).isForegroundStopped() ? null : shadowOf(service()).getLastForegroundNotification();
    }

    /** Runs what is due on the main thread, then starts, stops and finishes what that asked for. */
    public void idle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!step()) {
                return;
            }
        }
    }

    /** Lets time pass, the clock and real timers alike. */
    public void advance(long ms) throws InterruptedException {
        for (long done = 0; done < ms; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
            Thread.sleep(Math.min(100, ms - done));
            idle();
        }
        idle();
    }

    private boolean step() {
        boolean changed = false;
        while (shadowOf(app).getNextStartedService() != null) {
            mService.startCommand(0, 1);
            changed = true;
        }
        if (shadowOf(mService.get()).isStoppedBySelf() && shadowOf(app).getBoundServiceConnections().isEmpty()) {
            mService.destroy();
            newService();
            changed = true;
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(mProbe).getNextStartedActivityForResult()) != null) {
            start(started.intent, started.requestCode);
            changed = true;
        }
        shadowOf(app).clearNextStartedActivities();
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Entry entry = mStack.get(i);
            if (entry.controller.get().isFinishing()) {
                finish(i);
                changed = true;
            }
        }
        return changed;
    }

    private void newService() {
        mService = Robolectric.buildService(mServiceClass).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, mServiceClass),
                mService.get().onBind(new Intent(app, mServiceClass)));
    }

    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            pendingRequest = new ShadowActivity.IntentForResult(intent, requestCode, null);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Activity top = top();
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            if (top != null && singleTop && top.getClass() == type) {
                mStack.get(mStack.size() - 1).controller.pause().newIntent(intent).resume();
                return;
            }
            Entry entry = new Entry();
            entry.request = requestCode >= 0 ? intent : null;
            entry.requestCode = requestCode;
            ActivityController<? extends Activity> below = top != null ? mStack.get(mStack.size() - 1).controller : null;
            if (below != null) {
                below.pause();
            }
            entry.controller = Robolectric.buildActivity(type, intent).setup();
            if (below != null) {
                below.stop();
            }
            mStack.add(entry);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void finish(int index) {
        Entry entry = mStack.remove(index);
        boolean wasTop = index == mStack.size();
        entry.controller.pause().stop().destroy();
        if (wasTop && !mStack.isEmpty()) {
            ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1).controller;
            below.restart();
            if (entry.request != null) {
                ShadowActivity finished = shadowOf(entry.controller.get());
                shadowOf(below.get()).receiveResult(entry.request, finished.getResultCode(), finished.getResultIntent());
            }
            below.resume();
        }
    }

    /** Turns the phone off: the open activities stop and end, then the service, and their timers with them. */
    public void off() {
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).controller.pause().stop();
        }
        while (!mStack.isEmpty()) {
            mStack.remove(mStack.size() - 1).controller.destroy();
        }
        mService.destroy();
    }

    /** Answers the pending request of another app's activity. */
    public void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = pendingRequest;
        pendingRequest = null;
        shadowOf(top()).receiveResult(request.intent, resultCode, data);
        idle();
    }
}
