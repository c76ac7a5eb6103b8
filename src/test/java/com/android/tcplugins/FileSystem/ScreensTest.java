/*
 * Drives the plug-in's Android screens under Robolectric: the preference screen's about and
 * licence dialogs, the about screen with and without the host app installed, and the config screen
 * that starts and binds the service. Further tests switch the shadow network type to check the
 * setting that forbids listings over a phone network. Others take the NTLM scheme out of a live
 * connection's HTTP client and run a full NTLMSSP exchange built with jcifs. Work that is posted
 * rather than run at once only happens after idle() advances the main looper.
 */
package com.android.tcplugins.FileSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.android.tcplugins.WebDAV.R;
import com.example.host.HostExample;

import java.time.Duration;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.Header;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.NTLMEngineException;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The preference, about and config screens, the Wi-Fi-only setting and NTLM. */
public class ScreensTest extends DavTestBase {

    /**
     * Package of the host app. Registering its main activity in the shadow package manager makes
     * the host look installed.
     */
    private static final String HOST = "com.ghisler.android.TotalCommander";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs main-looper tasks that fall due within the next second, so work posted by clicks and by
     * bindService has run before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Feeds the click to the activity as the framework would and returns the newest alert dialog,
     * which the click is expected to have opened.
     */
    private AlertDialog clickPreference(MainPreferenceActivity screen, String key) {
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference(key));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void preferencesShowVersionAndLicence() throws Exception {
        MainPreferenceActivity screen = Robolectric.buildActivity(MainPreferenceActivity.class).setup().get();
        assertNotNull(screen.findPreference("allowViaPhone"));

        String about = shadowOf(clickPreference(screen, "version_info")).getMessage().toString();
        // The about text is the about1 string with LAN replaced by WebDAV, followed by the version
        // name.
        assertTrue(about, about.startsWith(app.getString(R.string.about1).replace("LAN", "WebDAV") + " 1.0"));

        AlertDialog licence = clickPreference(screen, "licenses");
        assertTrue(shadowOf(licence).getMessage().toString().contains("GNU Lesser General Public License"));
        // The positive button opens the jcifs page as a view intent, and the negative button is
        // the plain OK.
        licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("jcifs"));
        assertEquals(app.getString(R.string.OK), licence.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    /**
     * Makes the shadow connectivity manager report a connected active network of the given type.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void phoneNetworkRefusedWhenOnlyWifiIsAllowed() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // Phone networks are allowed by default, so this first listing succeeds and leaves the srv
        // entry in place.
        assertNotNull(connect(HTTP, "/" + dir));

        // commit writes the setting synchronously, so it is in place before the next listing runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("allowViaPhone", false).commit();
        dialogs.asked.clear();
        assertNull(plugin.listFiles("/srv/" + dir));
        // The refusal asks exactly one question, code 9 with the noInternet text, and returns no
        // listing.
        assertEquals(1, dialogs.asked.size());
        assertTrue(dialogs.asked.get(0).startsWith("9 LAN " + app.getString(R.string.noInternet)));

        // Back on Wi-Fi, the same entry lists again even though the setting is still off.
        network(ConnectivityManager.TYPE_WIFI);
        assertNotNull(plugin.listFiles("/srv/" + dir));
    }

    @Test
    public void aboutWithTheHostInstalledSwitchesToIt() throws Exception {
        // With the host's activity registered, the first button offers the switch and starts that
        // component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(HOST, HOST + ".TotalCommander"));
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Button open = (Button) screen.findViewById(R.id.Button01);
        assertEquals(app.getString(R.string.switchToTC), open.getText().toString());

        open.performClick();
        assertEquals(HOST + ".TotalCommander", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutWithoutTheHostOpensThePageAndCloses() throws Exception {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Without the host, the first button opens a web page and closes the screen. The second
        // button only closes it, and leaving the screen, shown here by pausing, closes it as well.
        screen.findViewById(R.id.Button01).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        screen.findViewById(R.id.Button02).performClick();
        assertTrue(screen.isFinishing());

        ActivityController<AboutActivity> left = Robolectric.buildActivity(AboutActivity.class).setup();
        left.pause();
        assertTrue(left.get().isFinishing());
    }

    @Test
    public void configStartsAndBindsThePluginService() throws Exception {
        // The action is the interface name, limited to this package, which is the intent
        // bindService is answered for below.
        Intent bind = new Intent(IPluginFunctions.class.getName()).setPackage(app.getPackageName());
        PluginService service = Robolectric.buildService(PluginService.class).create().get();
        // Hands the real service's binder to bindService calls made with that intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, PluginService.class), service.onBind(bind));

        ConfigActivity screen = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        screen.findViewById(R.id.Button01).performClick();
        // The service connection callback is posted, so the screen's pluginFunctions is only set
        // after idling.
        idle();

        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedService().getPackage());
        assertEquals(6143, screen.pluginFunctions.getVersion());
    }

    @Test
    public void ntlmSchemeOfAConnectionAnswersTheChallenge() throws Exception {
        connect(HTTP, "/" + dir);
        // The connection's HTTP client is a private field, so reflection reads it from the srv
        // connection that connect opened.
        java.lang.reflect.Field client = DavConnection.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        DefaultHttpClient http = (DefaultHttpClient) client.get(((PluginFunctions) plugin).connections.get("srv"));
        NTLMScheme scheme = (NTLMScheme) http.getAuthSchemes().getAuthScheme("ntlm", new BasicHttpParams());
        NTCredentials credentials = new NTCredentials("alice", "pw", "android", "CORP");

        // A bare NTLM challenge starts the handshake, so the first answer is a type 1 message.
        scheme.processChallenge(new BasicHeader("WWW-Authenticate", "NTLM"));
        Header type1 = scheme.authenticate(credentials, new HttpGet("/"));
        // substring(5) strips the "NTLM " prefix. Byte 8, right after the eight-byte signature,
        // holds the message type.
        assertEquals(1, Base64.decode(type1.getValue().substring(5))[8]);
        // Parsing with jcifs throws on a malformed message, so the constructor call is itself the
        // check.
        new Type1Message(Base64.decode(type1.getValue().substring(5)));

        // Builds the server's type 2 challenge with jcifs and sends it Base64-encoded in a second
        // challenge header.
        Type2Message challenge = new Type2Message(Type2Message.getDefaultFlags(), "12345678".getBytes(), "CORP");
        challenge.setTargetInformation(new byte[4]);
        scheme.processChallenge(new BasicHeader("WWW-Authenticate", "NTLM " + Base64.encode(challenge.toByteArray())));
        Type3Message answer = new Type3Message(Base64.decode(scheme.authenticate(credentials, new HttpGet("/")).getValue().substring(5)));
        assertEquals("alice", answer.getUser());
        assertEquals("CORP", answer.getDomain());
        // The workstation comes back upper-cased from the lower-case name given in the
        // credentials.
        assertEquals("ANDROID", answer.getWorkstation());
    }

    @Test
    public void ntlmChallengeThatIsNoNtlmsspMessageIsRefused() throws Exception {
        // Input that decodes to no NTLMSSP message must throw NTLMEngineException; reaching fail()
        // means it was accepted.
        NtlmEngineAdapter engine = new NtlmEngineAdapter(null);
        try {
            engine.generateType3Msg("alice", "pw", "CORP", "android", Base64.encode("not a challenge at all".getBytes()));
            fail();
        } catch (NTLMEngineException expected) {
        }
    }
}
