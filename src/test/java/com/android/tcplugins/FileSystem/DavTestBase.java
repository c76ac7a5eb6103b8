/*
 * Common setup for tests that drive the plug-in against a running local WebDAV server. Before each
 * test, a folder named from System.nanoTime is made under the server's document root, and a host
 * stub is bound whose dialogs answer as the test tells them and print to output. Helpers write
 * files either straight into the document root or through HTTP PUT. Other helpers read the
 * server's access log from a byte mark taken before an action, so a test sees only the requests it
 * caused.
 */
package com.android.tcplugins.FileSystem;

import com.example.host.HostExample;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.UserPrincipal;
import java.util.List;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Binds the plug-in as the host does and gives each test a fresh folder on the WebDAV server
 * that webdav-server.sh runs (its files lie in target/webdav/www).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DavTestBase {
    static final String HTTP = "http://127.0.0.1:18080";
    static final Path WWW = Paths.get("target/webdav/www");
    static final Path ACCESS_LOG = Paths.get("target/webdav/access.log");

    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final PrintStream out = new PrintStream(output, true);
    HostExample.Dialogs dialogs;
    IPluginFunctions plugin;
    // the test's own folder, below the server root
    String dir;

    @Before
    public void bindPlugin() throws Exception {
        // A name from nanoTime keeps each test's files apart without any cleanup between runs.
        dir = "t" + System.nanoTime();
        serverDir(dir);
        dialogs = new HostExample.Dialogs("srv", out);
        plugin = HostExample.bind(dialogs, out);
    }

    /** Adds the entry "srv" for url and lists path below it once, which connects. */
    List connect(String url, String path) throws Exception {
        // The entry gets an empty user and password, and the listing's result is returned so tests
        // can check it.
        HostExample.addServer(plugin, url, "", "");
        return plugin.listFiles("/srv" + path);
    }

    static Path serverDir(String path) throws Exception {
        Path p = Files.createDirectories(WWW.resolve(path));
        giveToServer(p);
        return p;
    }

    static Path serverFile(String path, byte[] content) throws Exception {
        Path p = Files.write(WWW.resolve(path), content);
        giveToServer(p);
        return p;
    }

    static Path serverFile(String path, String content) throws Exception {
        return serverFile(path, content.getBytes(StandardCharsets.UTF_8));
    }

    // Files are written as root here; the server runs as www-data and must be able to change them.
    private static void giveToServer(Path p) throws Exception {
        // Ownership changes only when the tests run as root; otherwise the files stay owned by the
        // test user.
        if ("root".equals(System.getProperty("user.name"))) {
            UserPrincipal www = p.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("www-data");
            Files.setOwner(p, www);
        }
    }

    /** Puts a file through HTTP, for names the local file system may not spell. */
    static void httpPut(String encodedPath, String content) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HTTP + encodedPath).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(content.getBytes(StandardCharsets.UTF_8));
        }
        // Any status outside 2xx, for example 405 or 409, fails the test's setup.
        if (c.getResponseCode() / 100 != 2) {
            throw new IllegalStateException("PUT " + encodedPath + ": " + c.getResponseCode());
        }
    }

    static long logMark() throws Exception {
        // A missing log counts as empty, so a later logSince reads from the log's start.
        return Files.exists(ACCESS_LOG) ? Files.size(ACCESS_LOG) : 0;
    }

    /** The server's access log lines ("METHOD path "range" status bytes") written since mark. */
    static String logSince(long mark) throws Exception {
        byte[] all = Files.readAllBytes(ACCESS_LOG);
        // The mark is a byte offset from logMark, so only the bytes appended after it are decoded.
        return new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
    }

    /** Waits a little for the server to log a request after answering it. */
    static void awaitLog(long mark, String regex) throws Exception {
        // Up to 20 tries 100 ms apart, about 2 seconds in all, because the log line may be written
        // after the response arrives.
        for (int i = 0; i < 20 && !logSince(mark).matches(regex); i++) {
            Thread.sleep(100);
        }
        // On failure, the assertion message is the log text itself.
        assertTrue(logSince(mark), logSince(mark).matches(regex));
    }

    /**
     * Finds an item by display name, or returns null when it is absent, which the tests check with
     * assertNotNull and assertNull.
     */
    static PluginItem item(List items, String name) {
        for (Object o : items) {
            if (((PluginItem) o).displayName.equals(name)) {
                return (PluginItem) o;
            }
        }
        return null;
    }
}
