/*
 * Exercises the plug-in from the host's side: the version call, the root listing, the example
 * host's printed listing, and a full round of jobs sent through binder proxies as another process
 * would send them. The wire test wraps every binder in a Binder that only forwards transactions.
 * Each call and callback is therefore marshalled into a Parcel and decoded by the stub. The test
 * then checks which callback type the plug-in installed and which messages arrived, in what order.
 */
package com.android.tcplugins.FileSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.tcplugins.WebDAV.R;
import com.example.host.HostExample;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PluginStartTest extends DavTestBase {

    @Test
    public void getVersionAnswersThroughTheBoundBinder() throws Exception {
        assertEquals(6143, plugin.getVersion());
    }

    @Test
    public void rootListsNewItemFirstThenEachServer() throws Exception {
        HostExample.addServer(plugin, HTTP, "", "");
        dialogs.answers.put(0, "second");
        HostExample.addServer(plugin, HTTP + "/example", "", "");

        List root = plugin.listFiles("/");
        // The root holds one new-item entry plus the two server entries.
        assertEquals(3, root.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.newItem), ((PluginItem) root.get(0)).displayName);
        assertTrue(item(root, "srv") != null && item(root, "second") != null);
    }

    @Test
    public void exampleListsTheServersTwoFilesAndFolder() throws Exception {
        HostExample.addServer(plugin, HTTP + "/example", "", "");
        // Prints one line per entry to out. The patterns use (?s) so that .* may span lines, and
        // each expects the name, a tab, the size in bytes and a tab before the kind.
        HostExample.list(plugin, "srv", out);

        String printed = output.toString("UTF-8");
        assertTrue(printed, printed.matches("(?s).*readme\\.txt\t11\t.*file.*"));
        assertTrue(printed, printed.matches("(?s).*notes\\.txt\t29\t.*file.*"));
        assertTrue(printed, printed.matches("(?s).*docs\t0\t.*folder.*"));
    }

    /** Every transaction through the proxies and stubs, as between the host's and the plug-in's processes. */
    @Test
    public void jobsGoThroughTheBinderWireFormat() throws Exception {
        // Collects progress-message codes and shown messages in arrival order for the final check.
        final StringBuilder messages = new StringBuilder();
        // asInterface finds no local object behind the forwarding binder and so returns a proxy,
        // exactly as it would across processes.
        IPluginFunctions remote = IPluginFunctions.Stub.asInterface(acrossProcesses(plugin.asBinder()));
        remote.setCallbacks(IRemoteProgressCallback.Stub.asInterface(acrossProcesses(new IRemoteProgressCallback.Stub() {
            public void setProgress(int percent) {
            }

            public void setProgressMessage(int code, String text) {
                messages.append(code + " " + text + "\n");
            }

            public void showMessage(String title, String text) {
                messages.append("show " + title + " " + text + "\n");
            }
        })), IRemoteDialogCallback.Stub.asInterface(acrossProcesses(dialogs)));
        // Because the dialog callback arrived as a proxy, the plug-in side wraps it in its own
        // proxy type.
        assertTrue(((PluginFunctions) plugin).dialogCallback instanceof RemoteDialogCallbackProxy);
        PluginService service = (PluginService) ((PluginFunctions) plugin).service;
        String path = "/srv/" + dir;
        serverFile(dir + "/a.txt", "12345");
        File local = new File("target/wire-" + System.nanoTime());

        assertEquals(6143, remote.getVersion());
        HostExample.addServer(remote, HTTP, "", "");
        String[] open = { "/srv" };
        // The open verb on a server entry answers -2 and rewrites the path inside the array; the
        // rewritten value must reach the caller over the wire.
        assertEquals(-2, remote.deleteFiles(open, "open"));
        assertEquals("///srv", open[0]);
        assertEquals(5, item(remote.listFiles(path), "a.txt").size);
        // Fetches a.txt into the local file, which must then carry the last argument as its
        // modification time.
        assertEquals(0, remote.execute(path + "/a.txt", new String[] { local.getPath() }, 0, 5, 1000000000000L));
        assertEquals(1000000000000L, local.lastModified());
        // Sends the local file back up as b.txt. transferFile with the move flag set then leaves
        // c.txt and removes b.txt from the server's folder.
        assertEquals(0, remote.renameFile(local.getPath(), path + "/b.txt", 0));
        assertEquals(0, remote.transferFile(path + "/b.txt", path + "/c.txt", true, false, 0, 0));
        assertFalse(Files.exists(WWW.resolve(dir + "/b.txt")));
        assertTrue(remote.isArchive(path + "/d") && remote.isWritable(path + "/d") && remote.isDirectory(path + "/c.txt"));
        assertNotNull(remote.getThumbnail("/srv"));
        assertNull(remote.getDisplayName(path));
        // A language code switches the service's current locale, and an empty code returns it to
        // the default locale.
        remote.setAttributes("de", 0, 4096);
        assertEquals("de", service.currentLocale.getLanguage());
        remote.setAttributes("", 0, 4096);
        assertEquals(service.defaultLocale, service.currentLocale);
        remote.setOption(path, true);
        assertEquals(5, remote.execute(path + "/c.txt", new String[] { local.getPath() }, 2, 5, 0));
        // Going up from the server folder returns the root.
        assertEquals("/", remote.getParentPath(path));
        // The whole message log must end with the disconnect for srv, coming after the refresh,
        // the connect and the shown message about a.txt.
        assertTrue(messages.toString(), messages.toString().matches("(?s).*8 refresh list\n.*1 CONNECT srv\n.*show " + path + "/a.txt .*2 DISCONNECT srv\n"));
    }

    /** The binder as another process sees it: transactions only, no local object. */
    private static IBinder acrossProcesses(final IBinder local) {
        // Returns a plain Binder with no attached interface, so queryLocalInterface finds nothing
        // and callers must use transact. onTransact hands each call to the real binder, whose stub
        // decodes it.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }
}
