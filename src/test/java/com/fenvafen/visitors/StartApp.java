/*
 * Drives the app from its welcome screen as a scripted session under Robolectric while a stub
 * server answers its network calls. start reads the steps and performs each one on the activity at
 * the top of a hand-kept activity stack. After each step, settle runs queued main-looper work,
 * started services and started activities, and show prints and captures the screen. The stack list
 * and the screenshot counter are the state these methods share. top, root and find all read the
 * stack's last entry, so settle must push or pop activities before the next step looks up views.
 */
package com.fenvafen.visitors;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.fenvafen.visitors.gcm.MyGcmListenerService;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): runs the app from WellcomeScreen under Robolectric against
 * the stub server, does the steps given in -Dsteps (separated by ';'), and after each step prints the
 * visible screen's texts and writes target/screen-N.png. Steps: "type ID TEXT", "click ID_OR_TEXT",
 * "item N" (taps row N of the visible list), "wait SECONDS", "back", "push JSON" (a push message
 * delivered to MyGcmListenerService) and "alarm" (fires the next scheduled alarm).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Activity controllers in launch order, with the last one being the screen in front; settle
     * appends a controller for each activity the app starts inside its own package and removes
     * finishing ones, but never the last one left.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Number of the last screenshot written; show pre-increments it, so the first file is
     * screen-1.png.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // setup drives the welcome screen through create, start and resume, so it is in front
        // before any step runs.
        stack.add(Robolectric.buildActivity(WellcomeScreen.class).setup());
        settle(2);
        show("start");
        // With no steps property, splitting the empty string yields one empty entry, which the
        // isEmpty check below skips, so only the start screen is shown.
        for (String step : System.getProperty("steps", "").split(";")) {
            // The limit of 3 keeps everything after the second space in the last word, so "type
            // name Ann Lee" gives ["type", "name", "Ann Lee"] and the typed text may contain
            // spaces.
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) continue;
            // Taken before the step runs, so back, push and alarm act on the screen that was in
            // front at that moment.
            Activity activity = top();
            if (words[0].equals("type")) {
                ((EditText) find(words[1])).setText(words[2]);
            } else if (words[0].equals("click")) {
                // Cuts the six characters of "click " off the trimmed step instead of using
                // words[1], so a button text with spaces is matched whole: "click Sign in" looks
                // up "Sign in".
                find(step.trim().substring(6)).performClick();
            } else if (words[0].equals("item")) {
                AdapterView<?> list = (AdapterView<?>) first(root(), AdapterView.class);
                int position = Integer.parseInt(words[1]);
                // getChildAt takes an index among the rows currently laid out, so the adapter
                // position is shifted by the first visible one: with rows 5 to 12 on screen, "item
                // 7" taps child 2. The position also serves as the row id.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
            } else if (words[0].equals("back")) {
                activity.onBackPressed();
            } else if (words[0].equals("push")) {
                // The JSON is everything after "push " in the trimmed step, so it may contain
                // spaces.
                Intent push = new Intent(activity, MyGcmListenerService.class).putExtra("from", "gcm")
                        .putExtra("data", step.trim().substring(5));
                // Robolectric only records started services, so the service is built and given one
                // start command here by hand.
                Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
            } else if (words[0].equals("alarm")) {
                // Sends the pending intent of the earliest alarm registered with the shadowed
                // AlarmManager; whatever it starts runs in the settle that follows.
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
            }
            // A "wait N" step, like any unknown step word, matches no branch above and only
            // decides how long settle runs; every other step settles for two seconds.
            settle(words[0].equals("wait") ? Integer.parseInt(words[1]) : 2);
            show(step.trim());
        }
        server.stop();
    }

    /** Lets background work, posted work and started activities and services run for a while. */
    private void settle(int seconds) throws Exception {
        // Wall-clock deadline; the do-while still makes one full pass for "wait 0".
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Drains every service intent started so far, running each with start id 1; intents
            // without a component are skipped unrun.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent() == null) continue;
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
            }
            // Iterates a copy because new activities are appended to the stack inside the loop;
            // each activity has its own queue of started activities.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                while ((intent = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                    System.out.println("-> started " + intent);
                    if (intent.getComponent() != null
                            && intent.getComponent().getPackageName().equals(controller.get().getPackageName())) {
                        Class<?> type = Class.forName(intent.getComponent().getClassName());
                        // The new activity goes above the current last entry, whichever activity
                        // started it; pausing it, setting up the new one and then stopping it
                        // follows the order Android uses when one activity covers another.
                        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                        below.pause();
                        stack.add(Robolectric.buildActivity((Class<Activity>) type, intent).setup());
                        below.stop();
                    }
                }
            }
            // A second pass, again over a copy because entries are removed, ends activities that
            // called finish; the size check keeps one activity so top never fails, which leaves a
            // finishing sole activity in place.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing() && stack.size() > 1) {
                    // Checked before removal, since only when the front activity goes does the one
                    // below come back through restart and resume.
                    boolean wasTop = controller == stack.get(stack.size() - 1);
                    controller.pause().stop().destroy();
                    stack.remove(controller);
                    if (wasTop) stack.get(stack.size() - 1).restart().resume();
                }
            }
            // The real sleep gives background threads time to post results; idleFor then advances
            // the looper clock by 100 ms so delayed posts come due.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (System.currentTimeMillis() < end);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * The newest dialog still showing wins over the activity, so steps and screenshots act on it;
     * dismissed dialogs stay in the shown list but fail isShowing.
     */
    private View root() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i).getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private View find(String idOrText) {
        // getIdentifier returns 0 when no id of that name exists in the app's package, so any
        // plain text skips the id lookups and goes to the text search.
        int id = top().getResources().getIdentifier(idOrText, "id", top().getPackageName());
        View view = id != 0 ? root().findViewById(id) : null;
        // An id missing from the dialog is also looked for in the front activity, reaching views
        // behind the dialog.
        if (view == null && id != 0) view = top().findViewById(id);
        return view != null ? view : byText(root(), idOrText);
    }

    /**
     * Depth-first search for the first visible TextView, buttons included, whose whole text equals
     * the given one ignoring case; a hidden group hides all its children. Returns null on no
     * match, so the caller's call on the view then fails and ends the run.
     */
    private View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Same visibility-pruned depth-first walk as byText, matching by class instead of text.
     */
    private View first(View view, Class<?> type) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show(String step) throws Exception {
        View root = root();
        System.out.println("=== after '" + step + "': " + top().getClass().getSimpleName()
                + (root != top().getWindow().getDecorView() ? " (dialog)" : ""));
        texts(root, "");
        for (Notification notification : shadowOf((NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Clamped to at least 1 pixel because createBitmap rejects a zero size, which a view not
        // yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must exist or the stream cannot
        // open.
        File file = new File("target/screen-" + (++shot) + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + file.getAbsolutePath());
    }

    /**
     * Prints non-empty visible texts in tree order, adding two spaces of indent under each
     * AdapterView so list rows stand out.
     */
    private void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), view instanceof AdapterView ? indent + "  " : indent);
            }
        }
    }
}
