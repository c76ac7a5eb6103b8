/*
 * Exercises the plug-in's file jobs end to end: listing, authentication, download and resume,
 * upload, making and removing folders and files, copy and move on the server, disconnect, and
 * offline mode. Each test prepares files in its own server folder, connects through the entry srv
 * and calls the binder methods with the arguments the host uses. It then checks both the return
 * code and the files in the server's document root. Where the requests themselves matter, the
 * access log read from a mark proves which HTTP methods and ranges were sent.
 */
package com.android.tcplugins.FileSystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.host.HostExample;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/** The file jobs through the binder, as the host calls them, against the WebDAV server. */
public class FileJobsTest extends DavTestBase {

    /**
     * A fresh local path for each test instance; tests write it before uploading and read it after
     * downloading.
     */
    private final File local = new File("target/local-" + System.nanoTime());

    private byte[] randomBytes(int count) {
        byte[] data = new byte[count];
        // Seeding with count makes the data the same every time for a given size.
        new Random(count).nextBytes(data);
        return data;
    }

    @Test
    public void listGivesFilesFoldersSizesTimesAndNamesAsWritten() throws Exception {
        Path a = serverFile(dir + "/a.txt", "12345");
        serverDir(dir + "/sub");
        // Names with a space and with non-ASCII letters go in by PUT with percent-encoding, and
        // they must come back decoded in displayName.
        httpPut("/" + dir + "/with%20space.txt", "x");
        httpPut("/" + dir + "/Gr%C3%BC%C3%9Fe.txt", "xy");

        List items = connect(HTTP, "/" + dir);

        HashSet<String> names = new HashSet<String>();
        for (Object o : items) {
            names.add(((PluginItem) o).displayName);
        }
        assertEquals(new HashSet<String>(Arrays.asList("a.txt", "sub", "with space.txt", "Grüße.txt")), names);
        PluginItem file = item(items, "a.txt");
        assertEquals(5, file.size);
        assertFalse(file.isDirectory);
        // Times are compared in whole seconds, because the listing's last-modified date carries no
        // milliseconds.
        assertEquals(Files.getLastModifiedTime(a).toMillis() / 1000, file.modifiedTime / 1000);
        assertTrue(item(items, "sub").isDirectory);
        assertEquals(2, item(items, "Grüße.txt").size);
    }

    @Test
    public void listOfMissingFolderIsNull() throws Exception {
        connect(HTTP, "/" + dir);
        // Once connected, a folder that does not exist lists as null rather than as an empty list.
        assertNull(plugin.listFiles("/srv/" + dir + "/missing"));
    }

    @Test
    public void basicAuthenticationListsWithRightPasswordOnly() throws Exception {
        // a new entry keeps its password in the host, which hands it back when asked (102)
        HostExample.addServer(plugin, HTTP, "davuser", "davpass");
        // With the right password handed back, the protected auth folder lists and shows
        // secret.txt.
        dialogs.answers.put(102, "davpass");
        assertNotNull(item(plugin.listFiles("/srv/auth"), "secret.txt"));

        // The answer under 0 becomes the second entry's name, as the path /wrong shows. Its stored
        // password nope is rejected, so the listing is null.
        dialogs.answers.put(0, "wrong");
        HostExample.addServer(plugin, HTTP, "davuser", "nope");
        dialogs.answers.put(102, "nope");
        assertNull(plugin.listFiles("/wrong/auth"));
    }

    @Test
    public void openEntryWithPathChangesToItAndLists() throws Exception {
        serverFile(dir + "/in.txt", "in");
        HostExample.addServer(plugin, HTTP + "/" + dir, "", "");

        String[] item = { "/srv" };
        // With "open" on the entry, the call returns -2 and writes the entry's own folder, with
        // the /// prefix, into item[0]; listing that path then shows the folder's files.
        assertEquals(-2, plugin.deleteFiles(item, "open"));
        assertEquals("///srv/" + dir, item[0]);
        assertNotNull(item(plugin.listFiles(item[0]), "in.txt"));
    }

    @Test
    public void downloadNewExistingAndOverwrite() throws Exception {
        serverFile(dir + "/f.txt", "remote");
        connect(HTTP, "/" + dir);
        String[] target = { local.getPath() };

        // With the third argument 0, a new local file is downloaded and 0 is returned.
        assertEquals(0, plugin.execute("/srv/" + dir + "/f.txt", target, 0, 6, 0));
        assertEquals("remote", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        Files.write(local.toPath(), "mine".getBytes());
        // With 0 again, the existing local file is left alone and the call returns 1.
        assertEquals(1, plugin.execute("/srv/" + dir + "/f.txt", target, 0, 6, 0));
        assertEquals("mine", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        // The value 2 in the third argument overwrites the local file.
        assertEquals(0, plugin.execute("/srv/" + dir + "/f.txt", target, 2, 6, 0));
        assertEquals("remote", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        // A remote file that does not exist gives a nonzero code.
        assertNotEquals(0, plugin.execute("/srv/" + dir + "/missing.txt", new String[] { local.getPath() + ".2" }, 0, 6, 0));
    }

    @Test
    public void downloadResumeAsksOnlyForTheRest() throws Exception {
        byte[] remote = randomBytes(20000);
        serverFile(dir + "/big.bin", remote);
        connect(HTTP, "/" + dir);
        // The first 9000 bytes are already local, so the value 4 must resume and ask only for the
        // rest.
        Files.write(local.toPath(), Arrays.copyOf(remote, 9000));

        long mark = logMark();
        assertEquals(0, plugin.execute("/srv/" + dir + "/big.bin", new String[] { local.getPath() }, 4, remote.length, 0));
        assertArrayEquals(remote, Files.readAllBytes(local.toPath()));
        // The log must show the range request answered with 206 and 11000 bytes, which is 20000
        // minus 9000.
        awaitLog(mark, "(?s).*GET /" + dir + "/big.bin \"bytes=9000-20000\" 206 11000.*");
    }

    @Test
    public void uploadNewFileAndDeleteLocalOnOptionOne() throws Exception {
        connect(HTTP, "/" + dir);
        Files.write(local.toPath(), "uploaded".getBytes());

        // Upload with 0 leaves the local file in place.
        assertEquals(0, plugin.renameFile(local.getPath(), "/srv/" + dir + "/up.txt", 0));
        assertEquals("uploaded", new String(Files.readAllBytes(WWW.resolve(dir + "/up.txt")), StandardCharsets.UTF_8));
        assertTrue(local.exists());
        // A name containing ? and ; must reach the server as one file name.
        assertEquals(0, plugin.renameFile(local.getPath(), "/srv/" + dir + "/a?b;c.txt", 0));
        assertTrue(Files.exists(WWW.resolve(dir + "/a?b;c.txt")));

        // Option 1 deletes the local file after a successful upload.
        assertEquals(0, plugin.renameFile(local.getPath(), "/srv/" + dir + "/up2.txt", 1));
        assertFalse(local.exists());
        assertTrue(Files.exists(WWW.resolve(dir + "/up2.txt")));

        // The local file is now gone, so this upload fails and nothing is created.
        assertNotEquals(0, plugin.renameFile(local.getPath(), "/srv/" + dir + "/up3.txt", 0));
        assertFalse(Files.exists(WWW.resolve(dir + "/up3.txt")));
    }

    @Test
    public void uploadOverwriteDeletesFirstWhenTheEntrySaysSo() throws Exception {
        serverFile(dir + "/up.txt", "old");
        // The entry is made through the connect screen, so the delete-before-upload checkbox is
        // saved with it.
        ConnectActivity screen = HostExample.openNewItem(plugin);
        ((android.widget.EditText) screen.findViewById(com.android.tcplugins.WebDAV.R.id.serverName)).setText(HTTP);
        ((android.widget.CheckBox) screen.findViewById(com.android.tcplugins.WebDAV.R.id.deleteBeforeUpload)).setChecked(true);
        HostExample.press(screen, com.android.tcplugins.WebDAV.R.id.OK);
        // Listing once connects with the new settings.
        plugin.listFiles("/srv/" + dir);
        Files.write(local.toPath(), "new".getBytes());

        long mark = logMark();
        assertEquals(0, plugin.renameFile(local.getPath(), "/srv/" + dir + "/up.txt", 2));
        assertEquals("new", new String(Files.readAllBytes(WWW.resolve(dir + "/up.txt")), StandardCharsets.UTF_8));
        // For the overwrite with option 2, DELETE must come before PUT in the log.
        awaitLog(mark, "(?s).*DELETE /" + dir + "/up.txt .*PUT /" + dir + "/up.txt .*");
    }

    @Test
    public void uploadResumeWithoutOverwriteAnswersExistsWithoutSending() throws Exception {
        long listed = logMark();
        connect(HTTP, "/" + dir);
        Files.write(local.toPath(), "data".getBytes());
        // Waiting for the PROPFIND keeps the listing's log lines before the next mark.
        awaitLog(listed, "(?s).*PROPFIND /" + dir + " .*");

        long mark = logMark();
        // r.txt is not on the server, yet options 8 and 16 each return 1 without sending any
        // request, as the empty log since the mark shows.
        assertEquals(1, plugin.renameFile(local.getPath(), "/srv/" + dir + "/r.txt", 8));
        assertEquals(1, plugin.renameFile(local.getPath(), "/srv/" + dir + "/r.txt", 16));
        assertEquals("", logSince(mark));
    }

    @Test
    public void makeFolderDeleteFileDeleteFolder() throws Exception {
        serverFile(dir + "/gone.txt", "x");
        serverDir(dir + "/old");
        connect(HTTP, "/" + dir);

        // isArchive on a new path creates the folder, isDirectory on a file deletes it, and
        // isWritable on a folder removes it, each returning true.
        assertTrue(plugin.isArchive("/srv/" + dir + "/made"));
        assertTrue(Files.isDirectory(WWW.resolve(dir + "/made")));
        assertTrue(plugin.isDirectory("/srv/" + dir + "/gone.txt"));
        assertFalse(Files.exists(WWW.resolve(dir + "/gone.txt")));
        assertTrue(plugin.isWritable("/srv/" + dir + "/old"));
        assertFalse(Files.exists(WWW.resolve(dir + "/old")));
    }

    @Test
    public void copyAndMoveOnTheServer() throws Exception {
        serverFile(dir + "/a.txt", "A");
        serverFile(dir + "/b.txt", "B");
        connect(HTTP, "/" + dir);
        String base = "/srv/" + dir;

        // With both flags false, a copy to a new name returns 0.
        assertEquals(0, plugin.transferFile(base + "/a.txt", base + "/copy.txt", false, false, 0, 1));
        assertEquals("A", new String(Files.readAllBytes(WWW.resolve(dir + "/copy.txt"))));
        // Onto an existing file, the same call returns 1 and leaves the target's content as it
        // was.
        assertEquals(1, plugin.transferFile(base + "/a.txt", base + "/b.txt", false, false, 0, 1));
        assertEquals("B", new String(Files.readAllBytes(WWW.resolve(dir + "/b.txt"))));

        long mark = logMark();
        // With the first flag true the call becomes a move, sent as a MOVE request within the same
        // top-level folder.
        assertEquals(0, plugin.transferFile(base + "/a.txt", base + "/moved.txt", true, false, 0, 1));
        awaitLog(mark, "(?s).*MOVE /" + dir + "/a.txt .*");
        assertFalse(Files.exists(WWW.resolve(dir + "/a.txt")));
        assertEquals("A", new String(Files.readAllBytes(WWW.resolve(dir + "/moved.txt"))));
    }

    @Test
    public void moveToAnotherEntryNamesItsServer() throws Exception {
        serverFile(dir + "/a.txt", "A");
        HostExample.addServer(plugin, HTTP, "", "");
        // Host answers for the second entry, which is named sec and points at the https server.
        dialogs.answers.put(0, "sec");
        dialogs.answers.put(9, "");
        HostExample.addServer(plugin, HttpsTest.HTTPS, "", "");
        assertNotNull(plugin.listFiles("/srv/" + dir));
        assertNotNull(plugin.listFiles("/sec/" + dir));

        // the http server refuses a COPY to the https one, so the source stays
        assertEquals(2, plugin.transferFile("/srv/" + dir + "/a.txt", "/sec/" + dir + "/b.txt", true, false, 0, 1));
        assertTrue(Files.exists(WWW.resolve(dir + "/a.txt")));
        assertFalse(Files.exists(WWW.resolve(dir + "/b.txt")));
    }

    @Test
    public void moveBetweenTopLevelFoldersIsCopyThenDelete() throws Exception {
        // Appending x gives a sibling top-level folder, for example t123 and t123x.
        String other = dir + "x";
        serverDir(other);
        serverFile(dir + "/a.txt", "A");
        connect(HTTP, "/" + dir);

        long mark = logMark();
        assertEquals(0, plugin.transferFile("/srv/" + dir + "/a.txt", "/srv/" + other + "/a.txt", true, false, 0, 1));
        // Across top-level folders, the move is a COPY followed by a DELETE of the source, in that
        // order.
        awaitLog(mark, "(?s).*COPY /" + dir + "/a.txt .*DELETE /" + dir + "/a.txt .*");
        assertFalse(Files.exists(WWW.resolve(dir + "/a.txt")));
        assertTrue(Files.exists(WWW.resolve(other + "/a.txt")));
    }

    @Test
    public void disconnectDropsTheConnection() throws Exception {
        serverFile(dir + "/f.txt", "f");
        connect(HTTP, "/" + dir);

        // getParentPath answers / here, and the download after it returns 3 without creating the
        // local file, which shows that the connection was dropped.
        assertEquals("/", plugin.getParentPath("/srv/" + dir));
        assertEquals(3, plugin.execute("/srv/" + dir + "/f.txt", new String[] { local.getPath() }, 0, 1, 0));
        assertFalse(local.exists());
    }

    @Test
    public void offlineSkipsDownloadAndUpload() throws Exception {
        serverFile(dir + "/f.txt", "f");
        serverFile(dir + "/kept.txt", "kept");
        HostExample.addServer(plugin, HTTP, "", "");
        // deleteBeforeUpload is set directly in the stored preferences, so the test shows that
        // offline mode stops the upload before any delete.
        MultiServer.setConnectionValue(org.robolectric.RuntimeEnvironment.getApplication(), "srv", "deleteBeforeUpload", "1");
        plugin.listFiles("/srv/" + dir);
        Files.write(local.toPath(), "l".getBytes());

        // setOption with true switches the entry offline; from then on, downloads and uploads both
        // return 5.
        plugin.setOption("/srv/" + dir, true);
        assertEquals(5, plugin.execute("/srv/" + dir + "/f.txt", new String[] { local.getPath() + ".d" }, 0, 1, 0));
        assertEquals(5, plugin.renameFile(local.getPath(), "/srv/" + dir + "/u.txt", 0));
        assertFalse(Files.exists(WWW.resolve(dir + "/u.txt")));
        // Even with delete-before-upload on, kept.txt must survive an overwrite upload while
        // offline.
        assertEquals(5, plugin.renameFile(local.getPath(), "/srv/" + dir + "/kept.txt", 2));
        assertTrue(Files.exists(WWW.resolve(dir + "/kept.txt")));
    }
}
