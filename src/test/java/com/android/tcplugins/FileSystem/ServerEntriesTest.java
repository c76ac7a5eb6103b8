/*
 * Covers the life of server entries. They are created through the New Item entry and edited on the
 * ConnectActivity screen, with proxies chosen and edited from its spinner. The suite also covers
 * passwords kept by the host through numbered dialog questions, copy, move and delete of whole
 * entries, and the language switch. Most tests build screens from the intents the plug-in queues,
 * then read the stored values back through MultiServer and ConnectSettings. The dialog stub from
 * DavTestBase supplies answers by code and logs each question as the code followed by its text.
 */
package com.android.tcplugins.FileSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.tcplugins.WebDAV.R;
import com.example.host.HostExample;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Server entries: the New Item and properties verbs, the connection screen, proxies, passwords. */
public class ServerEntriesTest extends DavTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the next activity intent queued on the shadow application, or null when none was
     * started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The properties verb on a root-level entry answers 0 and starts ConnectActivity. The screen
     * is built from that intent so that it loads the named entry.
     */
    private ConnectActivity properties(String name) throws Exception {
        assertEquals(0, plugin.deleteFiles(new String[] { "/" + name }, "properties"));
        return Robolectric.buildActivity(ConnectActivity.class, nextStarted()).setup().get();
    }

    private static String text(ConnectActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /**
     * Accepts either a dialog or a ConnectActivity, because the proxy fields live in a dialog and
     * the others on the screen.
     */
    private static void type(Object view, int id, String text) {
        EditText edit = (EditText) ((view instanceof Dialog) ? ((Dialog) view).findViewById(id) : ((ConnectActivity) view).findViewById(id));
        edit.setText(text);
    }

    private static CheckBox box(ConnectActivity screen, int id) {
        return (CheckBox) screen.findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void newItemAsksForANameStoresItAndOpensTheScreen() throws Exception {
        // Slashes and backslashes in the typed name become underscores, so my/new\server is stored
        // as my_new_server.
        dialogs.answers.put(0, "my/new\\server");
        String[] item = { "/" + app.getString(R.string.newItem) };

        // Opening New Item answers -2, rewrites the path to "///" and starts the screen for the
        // new entry, whose name is carried in the intent data.
        assertEquals(-2, plugin.deleteFiles(item, "open"));
        assertEquals("///", item[0]);
        assertTrue(dialogs.asked.get(0).startsWith("0 "));
        assertTrue(MultiServer.hasConnection((android.app.Service) ((PluginFunctions) plugin).service, "my_new_server"));
        assertEquals("my_new_server", nextStarted().getData().getSchemeSpecificPart());
    }

    @Test
    public void cancelledOrEmptyNameStoresNothing() throws Exception {
        String[] item = { "/" + app.getString(R.string.newItem) };
        // A cancelled (null) or empty name answers -1. Afterwards the root still holds only the
        // New Item entry, and no screen was started.
        dialogs.answers.put(0, null);
        assertEquals(-1, plugin.deleteFiles(item, "open"));
        dialogs.answers.put(0, "");
        assertEquals(-1, plugin.deleteFiles(item, "open"));
        assertEquals(1, plugin.listFiles("/").size());
        assertNull(nextStarted());
    }

    @Test
    public void screenShowsAndSavesEveryField() throws Exception {
        // Stores one proxy ahead of time, keyed by host:port, so that it appears in the spinner at
        // position 2; position 1 opens the dialog for a new proxy.
        app.getSharedPreferences("HTTPFIREWALLS", 0).edit().putString("proxy.example:3128", "proxy.example:3128\tpu\t").commit();
        ConnectActivity screen = HostExample.openNewItem(plugin);
        type(screen, R.id.serverName, "https://dav.example:8443/dir/sub");
        type(screen, R.id.userName, "user");
        type(screen, R.id.password, "secret");
        box(screen, R.id.cryptPass).setChecked(false);
        box(screen, R.id.unicodeNames).setChecked(false);
        box(screen, R.id.deleteBeforeUpload).setChecked(true);
        ((Spinner) screen.findViewById(R.id.firewallSpinner)).setSelection(2);
        HostExample.press(screen, R.id.OK);

        // Saving splits the URL. The main value keeps scheme, host and port, and the remote
        // directory is stored without its leading slash.
        assertEquals("https://dav.example:8443", MultiServer.getMainValue(app, "srv"));
        ConnectSettings stored = new ConnectSettings(app, "srv");
        assertEquals("dir/sub", stored.remoteDir);
        // With cryptPass unchecked, the password is kept exactly as typed.
        assertEquals("secret", stored.password);
        assertEquals("proxy.example", stored.proxyHost);
        // The chosen spinner entry is split into proxy host and port.
        assertEquals(3128, stored.proxyPort);

        screen = properties("srv");
        // Reopening joins the parts back into the full URL and ticks sslTls because of the https
        // scheme.
        assertEquals("https://dav.example:8443/dir/sub", text(screen, R.id.serverName));
        assertTrue(box(screen, R.id.sslTls).isChecked());
        assertEquals("user", text(screen, R.id.userName));
        assertEquals("secret", text(screen, R.id.password));
        assertFalse(box(screen, R.id.unicodeNames).isChecked());
        assertTrue(box(screen, R.id.deleteBeforeUpload).isChecked());
        assertEquals("proxy.example:3128", ((Spinner) screen.findViewById(R.id.firewallSpinner)).getSelectedItem());

        type(screen, R.id.userName, "other");
        // Cancel closes the screen without saving, so the stored user name is unchanged.
        HostExample.press(screen, R.id.Cancel);
        assertTrue(screen.isFinishing());
        assertEquals("user", new ConnectSettings(app, "srv").userName);

        screen = properties("srv");
        HostExample.press(screen, R.id.help1);
        assertEquals(app.getString(R.string.helpServerDav), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void proxyDialogStoresEditsRenamesAndTheListingGoesThroughIt() throws Exception {
        serverFile(dir + "/p.txt", "p");
        ConnectActivity screen = HostExample.openNewItem(plugin);
        type(screen, R.id.serverName, HTTP);
        Spinner spinner = (Spinner) screen.findViewById(R.id.firewallSpinner);
        spinner.setSelection(1);
        // The proxy dialog appears only once the posted selection event has run.
        idle();
        Dialog proxy = ShadowDialog.getLatestDialog();
        type(proxy, R.id.serverName, "localhost:18128");
        type(proxy, R.id.userName, "proxyuser");
        type(proxy, R.id.password, "wrong");
        proxy.findViewById(R.id.OK).performClick();
        // OK on the dialog adds the proxy and selects it in the spinner.
        assertEquals("localhost:18128", spinner.getSelectedItem());

        // The firewall button reopens the dialog on the selected proxy with its saved fields.
        // Changing the host and pressing OK renames the entry, so the old key is gone.
        HostExample.press(screen, R.id.firewallButton);
        proxy = ShadowDialog.getLatestDialog();
        assertEquals("proxyuser", ((EditText) proxy.findViewById(R.id.userName)).getText().toString());
        type(proxy, R.id.serverName, "127.0.0.1:18128");
        type(proxy, R.id.password, "proxypass");
        proxy.findViewById(R.id.OK).performClick();
        assertEquals("127.0.0.1:18128", spinner.getSelectedItem());
        assertFalse(app.getSharedPreferences("HTTPFIREWALLS", 0).contains("localhost:18128"));
        HostExample.press(screen, R.id.OK);

        long mark = logMark();
        assertNotNull(item(plugin.listFiles("/srv/" + dir), "p.txt"));
        // The awaited log line names the absolute target URL, the 207 result and the proxy's port
        // 18128, showing that the listing went through the proxy.
        awaitLog(mark, "(?s).*PROPFIND http://127.0.0.1:18080/" + dir + " \"-\" 207 \\d+ 18128.*");
    }

    @Test
    public void passwordKeptByTheHost() throws Exception {
        serverFile("auth/" + dir + ".txt", "a");
        // Adding an entry with a password hands it to the host under code 101, and the entry
        // stores only a tab in its place.
        HostExample.addServer(plugin, HTTP, "davuser", "davpass");
        assertTrue(dialogs.asked.toString(), dialogs.asked.contains("101 srv davpass"));
        assertEquals("\t", MultiServer.getConnectionValue(app, "srv", "password"));

        // A listing that needs the password asks the host for it with code 102.
        dialogs.answers.put(102, "davpass");
        assertNotNull(item(plugin.listFiles("/srv/auth"), dir + ".txt"));
        assertTrue(dialogs.asked.contains("102 srv "));

        // The properties screen asks with code 103 and fills the password field with the answer.
        dialogs.answers.put(103, "davpass");
        ConnectActivity screen = properties("srv");
        assertTrue(dialogs.asked.contains("103 srv "));
        assertEquals("davpass", text(screen, R.id.password));

        // With no answer to code 103, the password field is hidden. The editPass button then asks
        // only code 102, keeps the tab in storage and starts a new screen that shows the fetched
        // password.
        dialogs.answers.put(103, null);
        screen = properties("srv");
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.password).getVisibility());
        dialogs.asked.clear();
        HostExample.press(screen, R.id.editPass);
        assertEquals("[102 srv ]", dialogs.asked.toString());
        assertEquals("\t", MultiServer.getConnectionValue(app, "srv", "password"));
        screen = Robolectric.buildActivity(ConnectActivity.class, nextStarted()).setup().get();
        assertEquals("davpass", text(screen, R.id.password));

        screen = properties("srv");
        // OK on a screen whose password stays with the host keeps the tab stored.
        HostExample.press(screen, R.id.OK);
        assertEquals("\t", MultiServer.getConnectionValue(app, "srv", "password"));
    }

    @Test
    public void hostKeptPasswordOfASecondEntryIsForThatEntry() throws Exception {
        HostExample.addServer(plugin, HTTP, "", "");
        dialogs.answers.put(0, "second");
        // The second entry is named by the code 0 answer, so question 101 and the tab belong to
        // "second" and srv's password stays empty.
        HostExample.addServer(plugin, HTTP, "davuser", "davpass2");
        assertTrue(dialogs.asked.toString(), dialogs.asked.contains("101 second davpass2"));
        assertEquals("\t", MultiServer.getConnectionValue(app, "second", "password"));
        assertEquals("", MultiServer.getConnectionValue(app, "srv", "password"));

        dialogs.answers.put(103, null);
        ConnectActivity screen = properties("second");
        dialogs.asked.clear();
        dialogs.answers.put(102, "davpass2");
        // editPass asks for the second entry's password and reopens the screen for that entry.
        HostExample.press(screen, R.id.editPass);
        assertEquals("[102 second ]", dialogs.asked.toString());
        assertEquals("second", nextStarted().getData().getSchemeSpecificPart());
    }

    @Test
    public void okWithoutHostPasswordRefreshesTheHost() throws Exception {
        // connect leaves an open connection. Saving the properties must drop every open connection
        // and tell the host to refresh.
        connect(HTTP, "/" + dir);
        assertFalse(((PluginFunctions) plugin).connections.isEmpty());
        // Clears the printed host output so that only messages produced by the save are checked.
        output.reset();

        ConnectActivity screen = properties("srv");
        box(screen, R.id.cryptPass).setChecked(false);
        HostExample.press(screen, R.id.OK);
        assertTrue(((PluginFunctions) plugin).connections.isEmpty());
        assertTrue(output.toString("UTF-8").contains("message 8: refresh list"));
    }

    @Test
    public void propertiesAndOpenByLevel() throws Exception {
        HostExample.addServer(plugin, HTTP, "", "");
        // Discards the screen left queued by addServer, so each check below sees only its own
        // intent.
        nextStarted();

        // Properties at the root opens the preference screen and at a server the connection
        // screen. Below a server it opens nothing and answers 0, and open there also answers 0.
        plugin.deleteFiles(new String[] { "/" }, "properties");
        assertEquals(MainPreferenceActivity.class.getName(), nextStarted().getComponent().getClassName());
        plugin.deleteFiles(new String[] { "/srv" }, "properties");
        assertEquals(ConnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, plugin.deleteFiles(new String[] { "/srv/x" }, "properties"));
        assertNull(nextStarted());
        assertEquals(0, plugin.deleteFiles(new String[] { "/srv/x" }, "open"));
    }

    @Test
    public void serverLevelCopyMoveAndDelete() throws Exception {
        HostExample.addServer(plugin, HTTP + "/" + dir, "u", "");
        dialogs.answers.put(0, "other");
        HostExample.addServer(plugin, HTTP, "", "");

        // Copying a server entry asks code 104 with both names and copies the main value, remote
        // directory and user name.
        assertEquals(0, plugin.transferFile("/srv", "/copy", false, false, 0, 0));
        assertTrue(dialogs.asked.contains("104 srv copy"));
        assertEquals(MultiServer.getMainValue(app, "srv"), MultiServer.getMainValue(app, "copy"));
        assertEquals(dir, new ConnectSettings(app, "copy").remoteDir);
        assertEquals("u", new ConnectSettings(app, "copy").userName);

        // Copying onto an existing entry name answers 1.
        assertEquals(1, plugin.transferFile("/srv", "/other", false, false, 0, 0));

        // Moving asks code 105, copies the settings to the new name and removes the old entry,
        // whose remotedir value then reads back empty.
        assertEquals(0, plugin.transferFile("/copy", "/moved", true, false, 0, 0));
        assertTrue(dialogs.asked.contains("105 copy moved"));
        assertEquals(dir, new ConnectSettings(app, "moved").remoteDir);
        assertNull(item(plugin.listFiles("/"), "copy"));
        assertEquals("", MultiServer.getConnectionValue(app, "copy", "remotedir"));

        // isDirectory on a root-level entry asks code 106 and, as checked here, removes the entry
        // together with its settings.
        assertTrue(plugin.isDirectory("/moved"));
        assertTrue(dialogs.asked.contains("106 moved "));
        assertNull(item(plugin.listFiles("/"), "moved"));
        assertEquals("", MultiServer.getConnectionValue(app, "moved", "remotedir"));
    }

    @Test
    public void languageSwitchesAndBack() throws Exception {
        PluginFunctions functions = (PluginFunctions) plugin;
        // Reads the service's locale before any switch, so the empty code can be checked to
        // restore it.
        Locale system = functions.service.getResources().getConfiguration().locale;

        plugin.setAttributes("de", 0, 4096);
        assertEquals("de", functions.service.getResources().getConfiguration().locale.getLanguage());
        plugin.setAttributes("", 0, 4096);
        assertEquals(system, functions.service.getResources().getConfiguration().locale);
    }
}
