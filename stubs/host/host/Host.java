/*
 * Stand-in for the Android system's part of running the app, on Robolectric (the host): it starts
 * the activities and services that the app asks for, as the system would, keeps the back stack,
 * runs the main looper on Robolectric's clock while the app's background work runs in real time,
 * and reads what the showing screen holds.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /** ActivityOptions' bundle key of the animation type, and its value for a scene transition. */
    private static final String ANIM_TYPE = "android:activity.animType";
    private static final int ANIM_SCENE_TRANSITION = 5;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> unhandled = new ArrayList<>();

    public Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public Activity launch() {
        Intent intent = application().getPackageManager()
                .getLaunchIntentForPackage(application().getPackageName());
        return start(intent);
    }

    /** Starts an activity with this intent on top of the back stack. */
    public Activity start(Intent intent) {
        return start(intent, null);
    }

    /** Starts an activity with the options its starter gave (a scene transition runs as the system's). */
    private Activity start(Intent intent, Bundle options) {
        Class<? extends Activity> cls = classOf(intent, Activity.class);
        if (cls == null) {
            unhandled.add(intent);
            return top();
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        controller.setup();
        enterTransition(controller.get(), options);
        return controller.get();
    }

    /**
     * Ends the activities left on the back stack, top first, as the system does when the task is
     * removed: a test's screens then unregister their receivers and sockets, which otherwise
     * outlive it in process-wide singletons (LocalBroadcastManager, socket.io's socket cache).
     */
    public void finishAll() {
        boolean resumed = true;
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
            (resumed ? gone.pause() : gone).stop().destroy();
            resumed = false;
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Presses back on the showing activity. */
    public void back() {
        top().onBackPressed();
        step();
    }

    /** Runs the app for the given time: looper, background work, started activities and services. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds; false when it did not within the time. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Runs the app until an activity of this class shows. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T runUntilShowing(Class<T> cls, long millis) {
        runUntil(() -> cls.isInstance(top()), millis);
        return cls.isInstance(top()) ? (T) top() : null;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowApplication app = shadowOf(application());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            startService(intent);
        }
        ShadowActivity.IntentForResult started;
        while ((started = app.getNextStartedActivityForResult()) != null) {
            start(started.intent, started.options);
        }
        // Finished activities leave the stack wherever they are (one that started another and
        // finished itself sits below it); only the top one is still resumed.
        int top = stack.size() - 1;
        boolean topGone = false;
        for (int i = top; i >= 0; i--) {
            ActivityController<? extends Activity> gone = stack.get(i);
            if (!gone.get().isFinishing()) continue;
            stack.remove(i);
            (i == top ? gone.pause() : gone).stop().destroy();
            topGone |= i == top;
        }
        if (topGone && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * For an activity started with a scene transition (the options of
     * ActivityOptions.makeSceneTransitionAnimation), runs its window's shared-element enter
     * transition as the system does, so that the transition's listeners hear it start and end.
     */
    private static void enterTransition(Activity activity, Bundle options) {
        Window window = activity.getWindow();
        Transition transition = window.getSharedElementEnterTransition();
        if (options == null || options.getInt(ANIM_TYPE) != ANIM_SCENE_TRANSITION || transition == null
                || !window.hasFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)) {
            return;
        }
        final View decor = window.getDecorView();
        TransitionManager.beginDelayedTransition((ViewGroup) decor, transition);
        // The transition runs at the next frame's pre-draw, which Robolectric does not draw.
        decor.post(() -> decor.getViewTreeObserver().dispatchOnPreDraw());
    }

    private void startService(Intent intent) {
        Class<? extends Service> cls = classOf(intent, Service.class);
        if (cls == null) {
            unhandled.add(intent);
            return;
        }
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private <T> Class<? extends T> classOf(Intent intent, Class<T> kind) {
        if (intent.getComponent() == null) return null;
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            return kind.isAssignableFrom(cls) ? (Class<? extends T>) cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The texts of the visible text views (buttons included) of the showing activity. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the showing activity into a PNG file (needs Robolectric's native graphics mode). */
    public void screenshot(String path) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
