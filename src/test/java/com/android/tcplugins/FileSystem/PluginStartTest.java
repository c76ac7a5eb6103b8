package com.android.tcplugins.FileSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.tcplugins.WebDAV.R;
import com.example.host.HostExample;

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
        assertEquals(3, root.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.newItem), ((PluginItem) root.get(0)).displayName);
        assertTrue(item(root, "srv") != null && item(root, "second") != null);
    }

    @Test
    public void exampleListsTheServersTwoFilesAndFolder() throws Exception {
        HostExample.addServer(plugin, HTTP + "/example", "", "");
        HostExample.list(plugin, "srv", out);

        String printed = output.toString("UTF-8");
        assertTrue(printed, printed.matches("(?s).*readme\\.txt\t11\t.*file.*"));
        assertTrue(printed, printed.matches("(?s).*notes\\.txt\t29\t.*file.*"));
        assertTrue(printed, printed.matches("(?s).*docs\t0\t.*folder.*"));
    }
}
