// Stand-in for the host file manager (an app-store app): binds PluginService and plays the host's part.
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.EditText;

import com.android.tcplugins.FileSystem.ConnectActivity;
import com.android.tcplugins.FileSystem.IPluginFunctions;
import com.android.tcplugins.FileSystem.IRemoteDialogCallback;
import com.android.tcplugins.FileSystem.IRemoteProgressCallback;
import com.android.tcplugins.FileSystem.PluginItem;
import com.android.tcplugins.FileSystem.PluginService;
import com.android.tcplugins.WebDAV.R;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the host file manager, an app-store app that cannot be had here. It does the
 * host's part only: binds PluginService, hands in callbacks that print what they are given, adds
 * a server entry through the New Item entry and ConnectActivity, then opens and lists it.
 * Run under Robolectric, as the README shows: -Dexample.url=URL -Dexample.name=NAME.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        String url = System.getProperty("example.url", "http://127.0.0.1:18080/example");
        String name = System.getProperty("example.name", "Example");
        // Dialogs is given the same name that list later opens, so the entry the plug-in creates
        // from the name prompt is the one listed.
        IPluginFunctions plugin = bind(new Dialogs(name, System.out), System.out);
        addServer(plugin, url, "", "");
        list(plugin, name, System.out);
    }

    /** Binds the plug-in as the host does: an action ending in ".IPluginFunctions". */
    public static IPluginFunctions bind(Dialogs dialogs, final PrintStream out) throws RemoteException {
        // create() runs the service's onCreate before onBind is called directly, with no
        // ServiceConnection involved.
        PluginService service = Robolectric.buildService(PluginService.class).create().get();
        IBinder binder = service.onBind(new Intent("com.example.host.IPluginFunctions"));
        // The binder comes from the same process, so asInterface hands back the local stub and
        // every call below runs synchronously on this thread.
        IPluginFunctions plugin = IPluginFunctions.Stub.asInterface(binder);
        // Callbacks are registered before any other call, so the name prompt raised inside
        // openNewItem already has Dialogs to answer it.
        plugin.setCallbacks(new IRemoteProgressCallback.Stub() {
            public void setProgress(int percent) {
                out.println("progress " + percent + "%");
            }

            public void setProgressMessage(int code, String text) {
                out.println("message " + code + ": " + text);
            }

            public void showMessage(String title, String text) {
                out.println("show " + title + " -> " + text);
            }
        }, dialogs);
        return plugin;
    }

    /** Opens the New Item entry; the plug-in asks for a name and starts ConnectActivity. */
    public static ConnectActivity openNewItem(IPluginFunctions plugin) throws RemoteException {
        // The first root item is taken as the New Item entry; an empty root listing makes get(0)
        // throw IndexOutOfBoundsException.
        String[] item = { "/" + ((PluginItem) plugin.listFiles("/").get(0)).displayName };
        // Passing "open" to deleteFiles is what opens the entry here; its return value is not
        // used.
        plugin.deleteFiles(item, "open");
        // Robolectric records started activities instead of launching them, so this pops the
        // intent the plug-in sent for ConnectActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() drives create, start and resume, so the views exist before addServer looks them
        // up.
        return Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
    }

    /** Fills the connection screen as a user would and presses OK. */
    public static void addServer(IPluginFunctions plugin, String url, String user, String password) throws RemoteException {
        ConnectActivity screen = openNewItem(plugin);
        ((EditText) screen.findViewById(R.id.serverName)).setText(url);
        ((EditText) screen.findViewById(R.id.userName)).setText(user);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // Pressing OK is the last step; anything the screen posts must finish within press's idle
        // window.
        press(screen, R.id.OK);
    }

    /** Clicks a view and lets the posted work and broadcasts run. */
    public static void press(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // This advances the main looper clock by one second, running only the tasks due within it;
        // work posted later stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the entry (the plug-in answers the path to change to) and prints its items. */
    public static List list(IPluginFunctions plugin, String name, PrintStream out) throws RemoteException {
        String[] item = { "/" + name };
        // The path returned by the open call is ignored, and the listing below uses "/" + name
        // itself.
        plugin.deleteFiles(item, "open");
        List items = plugin.listFiles(item[0]);
        out.println("listing of " + item[0] + ":");
        for (Object o : items) {
            PluginItem i = (PluginItem) o;
            // modifiedTime is read as milliseconds since the epoch, which is what Date expects.
            out.println("  " + i.displayName + "\t" + i.size + "\t" + new Date(i.modifiedTime) + "\t" + (i.isDirectory ? "folder" : "file"));
        }
        return items;
    }

    /** Dialog callback: prints each question; the new-server-name prompt gets the given name. */
    public static class Dialogs extends IRemoteDialogCallback.Stub {
        /**
         * Answers are keyed by dialog type; only type 0 is preset, so any other type is answered
         * with null.
         */
        public final Map<Integer, String> answers = new HashMap<Integer, String>();
        /**
         * Every prompt is kept in order so callers can check afterwards what the plug-in asked.
         */
        public final List<String> asked = new ArrayList<String>();
        private final PrintStream out;

        public Dialogs(String serverName, PrintStream out) {
            this.out = out;
            answers.put(0, serverName);
        }

        public String showDialog(int type, String title, String message) {
            asked.add(type + " " + title + " " + message);
            out.println("dialog " + type + ": " + title + " / " + message + " -> " + answers.get(type));
            // Returning null leaves the plug-in to treat the dialog as unanswered, whatever it
            // does then.
            return answers.get(type);
        }
    }
}
