/*
 * Starts the chosen launcher activity, prints its visible texts, then runs by hand only the first
 * service it started, if any, since Robolectric never runs services by itself. After that service
 * starts, the run waits for either an update AlertDialog or the service stopping itself. With no
 * dialog it prints the stored data version; with one it presses the positive button, opens the
 * first activity that click started, waits for the service to stop and opens the newest activity
 * started since.
 */
package com.calvodex.meuserconf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calvodex.meuserconf.activities.CategoryActivity;
import com.calvodex.meuserconf.activities.MainActivityME;
import com.calvodex.meuserconf.utils.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;

/**
 * The app's start on its host here, Robolectric: the data server stand-in, then the manifest's
 * Application and a launcher activity (CategoryActivity, or MainActivityME with
 * -Dscreen=MainActivityME). It runs the services the screen starts, answers an update dialog
 * with yes, as a user would, and prints each screen it reaches.
 * Run: mvn -q test -Dtest=Start [-Dscreen=MainActivityME]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void server() throws Exception {
        ServerSupport.start();
    }

    @Test
    public void start() throws Exception {
        boolean me = "MainActivityME".equals(System.getProperty("screen"));
        Class<? extends Activity> launcher = me ? MainActivityME.class : CategoryActivity.class;
        // setup() runs the activity through create, start, resume and showing its window.
        Activity screen = Robolectric.buildActivity(launcher).setup().get();
        print(screen);

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Only the first started service is run; with none, the run ends after printing the first
        // screen.
        Intent serviceIntent = app.getNextStartedService();
        if (serviceIntent == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(serviceIntent.getComponent().getClassName());
        // Flags 0 and start id 1 make one startCommand call, as if the service had been started
        // once.
        final ShadowService service = shadowOf(Robolectric.buildService(type, serviceIntent).create().startCommand(0, 1).get());
        // waitFor idles the main looper between checks and fails after its 10 s limit if neither
        // happens.
        ServerSupport.waitFor(() -> updateDialog() != null || service.isStoppedBySelf());
        // Dialogs other than the support AlertDialog are reported but not answered.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (!(shown instanceof AlertDialog)) {
                System.out.println("== dialog: " + message(shown) + " (left open)");
            }
        }
        AlertDialog dialog = updateDialog();
        if (dialog == null) {
            // PrefUtil returns an empty string when no version was ever stored.
            System.out.println("== the data is up to date (version " + new PrefUtil(screen).getVersion() + ")");
            return;
        }
        System.out.println("== dialog: " + message(dialog) + " -> yes");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the activities it started are queued before they are
        // collected.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = started();
        // get(0) throws IndexOutOfBoundsException if the click started no activity.
        start(started.get(0));

        // service_ended closes the screens and brings CategoryActivity forward
        ServerSupport.waitFor(service::isStoppedBySelf);
        shadowOf(Looper.getMainLooper()).idle();
        // started() drains the queue, so these are only activities started after the click,
        // appended after the earlier ones; the last element is the newest.
        started.addAll(started());
        start(started.get(started.size() - 1));
    }

    /** BaseActivity's data update dialog (the app-update prompt is a platform AlertDialog). */
    private static AlertDialog updateDialog() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The first support AlertDialog in the shown list is taken, whether or not it is still
            // showing.
            if (shown instanceof AlertDialog) {
                return (AlertDialog) shown;
            }
        }
        return null;
    }

    private static CharSequence message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /** The activities started since the last call, oldest first. */
    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        // Each intent goes to the front, so the list is in the reverse of the order
        // getNextStartedActivity hands them out.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(0, intent);
        }
        return intents;
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The original intent is passed in, so the new activity sees the same extras and
        // component.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        print(activity);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /** Prints the texts a person sees: visible text views, and each row of a list. */
    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels print here too.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                // Line breaks are replaced so each text prints on a single line.
                System.out.println(indent + text.toString().replace('\n', ' '));
            }
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                System.out.println(indent + "- row " + (i + 1));
                // A null convertView makes the adapter inflate a fresh row, which is printed four
                // spaces deeper under its row number.
                print(adapter.getView(i, null, (ViewGroup) view), indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
