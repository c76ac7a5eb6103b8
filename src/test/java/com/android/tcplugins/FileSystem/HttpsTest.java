/*
 * Runs https connections against a local test server whose certificate is read from
 * target/webdav/cert.pem, and checks the certificate question asked through the recording dialog
 * stub from DavTestBase. An empty answer registered for code 9 accepts the certificate, while no
 * answer refuses it. The expected fingerprint is recomputed from the same PEM file and compared
 * both with the question text and with the value stored under the "srv" entry. Two further tests
 * cover the host-name check and the entry icons.
 */
package com.android.tcplugins.FileSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.android.tcplugins.WebDAV.R;
import com.example.host.HostExample;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** https entries: the certificate check with the user's answer, and the server icons. */
public class HttpsTest extends DavTestBase {
    static final String HTTPS = "https://localhost:18443";

    /**
     * Builds the fingerprint in the form the question and the stored value use: SHA-256 over the
     * certificate's DER encoding, written as upper-case hex pairs joined by colons, so bytes 0x0A,
     * 0xFF give "0A:FF".
     */
    private static String serverFingerprint() throws Exception {
        try (FileInputStream in = new FileInputStream("target/webdav/cert.pem")) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded());
            StringBuilder text = new StringBuilder();
            for (byte b : digest) {
                // The separator goes before every pair except the first, decided by whether the
                // builder is still empty.
                text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return text.toString();
        }
    }

    /**
     * Reads the fingerprint kept for the entry named "srv"; an empty string means none was
     * accepted.
     */
    private String stored() {
        return MultiServer.getConnectionValue(RuntimeEnvironment.getApplication(), "srv", "fingerprint");
    }

    /**
     * Resolves the localized host-name line the question is expected to contain, either the match
     * or the mismatch text.
     */
    private String matchText(boolean matches) {
        return RuntimeEnvironment.getApplication().getString(matches ? R.string.certificateNameMatches : R.string.certificateNameMismatch);
    }

    @Test
    public void firstListingAsksAndStoresTheFingerprintOnYes() throws Exception {
        serverFile(dir + "/s.txt", "s");
        dialogs.answers.put(9, "");

        List items = connect(HTTPS, "/" + dir);

        assertNotNull(item(items, "s.txt"));
        // Exactly two questions are recorded, and the certificate question is the second one, at
        // index 1.
        assertEquals(1, dialogs.asked.size() - 1);
        String question = dialogs.asked.get(1);
        assertTrue(question, question.startsWith("9 ") && question.contains(serverFingerprint()) && question.contains(matchText(true)));
        assertEquals(serverFingerprint(), stored());
    }

    @Test
    public void sameCertificateIsNotAskedAgain() throws Exception {
        dialogs.answers.put(9, "");
        connect(HTTPS, "/" + dir);
        // Clearing after getParentPath leaves only the next listing's questions to count. That
        // listing must ask nothing, because the fingerprint stored on the first accept matches.
        plugin.getParentPath("/srv/" + dir);
        dialogs.asked.clear();

        assertNotNull(plugin.listFiles("/srv/" + dir));
        assertTrue(dialogs.asked.toString(), dialogs.asked.isEmpty());
    }

    @Test
    public void refusedCertificateGivesNoListingAndStoresNothing() throws Exception {
        // No answer is registered for code 9, so the question counts as refused and connect
        // returns null.
        assertNull(connect(HTTPS, "/" + dir));
        assertTrue(dialogs.asked.get(1).startsWith("9 "));
        assertEquals("", stored());
    }

    @Test
    public void changedCertificateIsAskedAgain() throws Exception {
        HostExample.addServer(plugin, HTTPS, "", "");
        // A stored fingerprint that cannot match the server's forces the question again, and
        // accepting it replaces the stored value.
        MultiServer.setConnectionValue(RuntimeEnvironment.getApplication(), "srv", "fingerprint", "00:11:22");
        dialogs.answers.put(9, "");

        assertNotNull(plugin.listFiles("/srv/" + dir));
        assertTrue(dialogs.asked.get(1).contains(serverFingerprint()));
        assertEquals(serverFingerprint(), stored());
    }

    @Test
    public void hostNameByAddressDoesNotMatchTheCertificate() throws Exception {
        // The same server reached by address instead of by name must produce the mismatch line in
        // the question.
        connect("https://127.0.0.1:18443", "/" + dir);
        assertTrue(dialogs.asked.get(1).contains(matchText(false)));
    }

    @Test
    public void longerHostNameDoesNotMatchTheCertificate() throws Exception {
        try (FileInputStream in = new FileInputStream("target/webdav/cert.pem")) {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            // A name that merely starts with the certificate's name must not count as a match.
            assertFalse(DomainNameChecker.matchesCertificate(certificate, "localhost.example"));
        }
    }

    @Test
    public void thumbnailShowsTheKindOfEntry() throws Exception {
        HostExample.addServer(plugin, HTTP, "", "");
        // The second entry takes its name from the code 0 answer, so the plain entry is "srv" and
        // the https one is "secure".
        dialogs.answers.put(0, "secure");
        HostExample.addServer(plugin, HTTPS, "", "");

        Bitmap plain = plugin.getThumbnail("/srv");
        Bitmap secure = plugin.getThumbnail("/secure");
        assertTrue(plain.sameAs(((android.graphics.drawable.BitmapDrawable) RuntimeEnvironment.getApplication().getResources().getDrawable(R.drawable.connection)).getBitmap()));
        assertTrue(secure.sameAs(((android.graphics.drawable.BitmapDrawable) RuntimeEnvironment.getApplication().getResources().getDrawable(R.drawable.connection_secure)).getBitmap()));
        // Paths below a server entry have no thumbnail.
        assertNull(plugin.getThumbnail("/srv/" + dir));
    }
}
