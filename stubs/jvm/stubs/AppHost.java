// Stand-in for the Android system around the app (Robolectric is its host here): starts the tracker
// and Places stand-ins, launches the activities and runs the services the app asks for, as Android would.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvevo.tracker.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

public class AppHost {
    public static TrackerServer tracker;
    public static PlacesServer places;

    public final Application app = RuntimeEnvironment.getApplication();
    /** The activity back stack, top last. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> lastStart = new HashMap<>();
    /** Intents for other apps: the home screen, the location settings. */
    public final List<Intent> outside = new ArrayList<>();
    private final List<Activity> stopped = new ArrayList<>();
    private int startId;
    /** Print each new screen while settling (the start command). */
    public boolean print;

    public AppHost() throws Exception {
        // Frames come only as time passes (step), so a repeating animation cannot hold the main thread.
        ShadowChoreographer.setPaused(true);
        if (tracker == null) {
            // The app reaches them through the JVM's proxy settings (see pom.xml's argLine).
            String keyStore = System.getProperty("javax.net.ssl.trustStore");
            tracker = new TrackerServer(0, keyStore, "changeit", MainActivity.getSkey(), MainActivity.getPkey());
            tracker.start();
            places = new PlacesServer(0, keyStore, "changeit");
            places.start();
            new ConnectProxy(Integer.getInteger("https.proxyPort"), Map.of("tracker-app.example:443", tracker.getPort(),
                    "maps.googleapis.com:443", places.getPort())).start();
        }
    }

    /** Starts the app from the launcher and runs until it is quiet. */
    public Activity launch() {
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void startActivity(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            outside.add(intent);
            // Only a home intent stops the top activity; on Android any other app's activity
            // coming in front would pause and stop it too.
            if (intent.hasCategory(Intent.CATEGORY_HOME)) stopTop();
            return;
        }
        // The old top is paused and stopped before the new activity is created; Android pauses it
        // first and stops it only once the new one is showing.
        if (!stack.isEmpty() && !top().isFinishing()) stopTop();
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        stack.add(Robolectric.buildActivity(load(info.activityInfo.name, Activity.class), intent).setup());
    }

    private void stopTop() {
        if (!stack.isEmpty() && !stopped.contains(top())) {
            stopped.add(top());
            stack.get(stack.size() - 1).pause().stop();
        }
    }

    private void destroy(ActivityController<? extends Activity> a) {
        if (!stopped.remove(a.get())) a.pause().stop();
        a.destroy();
    }

    /** Ends every activity and service, as when the process goes away. */
    public void close() {
        while (!stack.isEmpty()) destroy(stack.remove(stack.size() - 1));
        // Services, like the activities above, get onDestroy here; when Android kills a process,
        // no lifecycle callbacks run at all.
        for (ServiceController<? extends Service> s : services.values()) s.destroy();
        services.clear();
    }

    private void startService(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(load(name, Service.class), intent).create();
            services.put(name, service);
        }
        lastStart.put(name, ++startId);
        service.withIntent(intent).startCommand(0, startId);
    }

    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One turn of the system: the main thread's due work, then the activities and services asked for. */
    public void step() {
        // The main thread runs only here, 100 ms of its clock per step, so work posted for later
        // waits for enough steps; on Android it runs as time passes.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) startActivity(intent);
        for (ActivityController<? extends Activity> a : new ArrayList<>(stack)) {
            if (!a.get().isFinishing()) continue;
            boolean wasTop = a.get() == top();
            stack.remove(a);
            destroy(a);
            // The activity below resumes only after the finished one is destroyed; Android resumes
            // it first and destroys the finished one afterwards.
            if (wasTop && !stack.isEmpty() && stopped.remove(top())) stack.get(stack.size() - 1).restart().resume();
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) startService(intent);
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        for (String name : new ArrayList<>(services.keySet())) {
            // stopSelf(id) ends a service only when id is its last start, as on Android
            if (shadowOf(services.get(name).get()).getStopSelfId() == lastStart.get(name)) services.remove(name).destroy();
        }
    }

    /** Runs the system until the condition holds (true) or ten seconds pass (false). */
    public boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            if (turn() && condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Runs the system until the screen has not changed for a while. */
    public void settle() {
        String last = null;
        for (int i = 0, quiet = 0; i < 250 && quiet < 25 && turn(); i++) {
            quiet = screen().equals(last) ? quiet + 1 : 0;
            if (print && quiet == 0) System.out.println(screen());
            last = screen();
        }
    }

    private boolean turn() {
        step();
        try {
            Thread.sleep(40);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** The screen on top and the texts it shows. */
    public String screen() {
        Activity a = top();
        if (a == null) return "(no screen)";
        StringBuilder out = new StringBuilder(a.getClass().getSimpleName() + ":");
        texts(a.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
