/*
 * Decides whether an X.509 server certificate covers the host a connection was made to.
 * matchesCertificate lowercases the host, then uses isIpAddress to pick one path: an IP literal is
 * compared as text against the certificate's IP-address alternative names, and anything else goes
 * through matchHostname against each DNS alternative name. Both paths stop at the first match.
 * Only subject alternative names are read, so a certificate that has none, or whose names fail to
 * parse, never matches. All members are static, and the only shared state is the compiled pattern.
 */
package com.android.tcplugins.FileSystem;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 *
 * Matching domain names with server certificate.
 *
 */
public class DomainNameChecker {

    /**
     * Type codes that X509Certificate.getSubjectAlternativeNames puts first in each entry: 2 marks
     * a DNS name and 7 an IP address, and the second element then holds the name as a String.
     */
    private static final int DNS_NAME_TYPE = 2;
    private static final int IP_ADDRESS_TYPE = 7;
    private static Pattern IP_ADDRESS_PATTERN;

    static {
        try {
            // A cheap pre-filter that accepts only lowercase hex digits, dots and colons, the
            // characters of IPv4 and IPv6 literals. It relies on the host being lowercased before
            // the check.
            IP_ADDRESS_PATTERN = Pattern.compile("^[a-f0-9\\.:]+$");
        } catch (PatternSyntaxException e) {}
    }

    private static boolean isIpAddress(String hostname) {
        boolean result = hostname != null && hostname.length() != 0;
        if (result) {
            try {
                result = IP_ADDRESS_PATTERN.matcher(hostname).matches();
                if (result) {
                    result = hostname.equals(InetAddress.getByName(hostname).getHostAddress());
                }
            } catch (UnknownHostException e) {
                // A string that cannot be parsed or resolved is treated as a host name, not an
                // address.
                result = false;
            }
        }
        return result;
    }

    /**
     * Expects hostname already lowercased; only cn is lowercased here. Without an exact match,
     * both must have the same number of labels; they are compared from the last down, and the
     * first unequal label decides the result.
     */
    private static boolean matchHostname(String hostname, String cn) {
        boolean result = true;
        if (hostname == null || hostname.length() == 0 || cn == null || cn.length() == 0) {
            result = false;
        } else {
            cn = cn.toLowerCase(); // Ignore case
            {
                result = hostname.equals(cn);
                if (!result) {
                    // split drops trailing empty strings, so "example.com." and "example.com" both
                    // give two labels and then agree label by label.
                    String[] parts1 = hostname.split("\\.");
                    String[] parts2 = cn.split("\\.");
                    int length1 = parts1.length;
                    int length2 = parts2.length;
                    // A hostname with another number of labels than the certificate name never
                    // matches.
                    if (length1 == length2) {
                        // Walks from the top-level label down; the first unequal label ends the
                        // loop, and if no label differs the names match.
                        for (int i = length2 - 1; i >= 0; i--) {
                            result = parts1[i].equals(parts2[i]);
                            if (!result) {
                                // A mismatch in any label but the leftmost fails outright; only
                                // the leftmost may still match through a wildcard. For example,
                                // "a.example.com" against "*.example.com" agrees on "com" and
                                // "example", then "a" is accepted by the bare "*".
                                result = (i == 0) && (length1 == length2);
                                if (result) {
                                    result = parts2[0].equals("*");
                                    if (!result) {
                                        String label = parts1[0];
                                        String pattern = parts2[0];
                                        if (label != null && pattern != null) {
                                            int p = pattern.indexOf('*');
                                            // The label must be at least as long as the pattern's
                                            // fixed text, so the prefix and suffix cannot overlap.
                                            // "web1" against "web*" gives before "web" and after
                                            // "" and matches. "aba" against "ab*ba" needs 4
                                            // characters and fails, even though it starts with
                                            // "ab" and ends with "ba".
                                            if (p >= 0 && pattern.length() - 1 <= label.length()) {
                                                String before = pattern.substring(0, p);
                                                String after = pattern.substring(p + 1);
                                                result = label.startsWith(before) && label.endsWith(after);
                                            } else {
                                                result = false;
                                            }
                                        } else {
                                            result = false;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Server certificate check.
     */
    static boolean matchesCertificate(X509Certificate certificate, String hostname) {
        boolean result = true;

        if (certificate == null || hostname == null || hostname.length() == 0) {
            result = false;
        } else {
            // matchHostname and the IP pattern both expect a lowercased host. Certificate DNS
            // names are lowercased inside matchHostname, and IP names are compared ignoring case.
            hostname = hostname.toLowerCase();
            boolean isIpAddress = isIpAddress(hostname);
            if (isIpAddress) {
                // This can be an IP address server
                result = matchIpAddressInCertificate(certificate, hostname);
            } else {
                // This can be a host name server
                result = matchDnsNameInCertificate(certificate, hostname);
            }
        }

        return result;
    }

    /**
     * A label matches when it starts with the text before the first '*', ends with the text after
     * it, and is at least as long as both together. This is the same test as the leftmost-label
     * branch of matchHostname.
     */
    private static boolean matchWildcard(String label, String pattern) {
        boolean result = false;
        if (label != null && pattern != null) {
            int p = pattern.indexOf('*');
            if (p >= 0 && pattern.length() - 1 <= label.length()) {
                String before = pattern.substring(0, p);
                String after = pattern.substring(p + 1);
                if (label.startsWith(before) && label.endsWith(after)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns true at the first IP-address entry whose text equals the address, ignoring case. The
     * compare is on text, so two spellings of one address do not match.
     */
    private static boolean matchIpAddressInCertificate(X509Certificate certificate, String ipAddress) {
        boolean result = false;
        try {
            // getSubjectAlternativeNames returns null when the certificate has no such extension,
            // which leaves the result false.
            Collection<List<?>> genNames = certificate.getSubjectAlternativeNames();
            if (genNames != null) {
                for (List<?> name : genNames) {
                    if (name != null && 2 <= name.size()) {
                        Integer nameType = (Integer) name.get(0);
                        if (nameType != null && nameType == IP_ADDRESS_TYPE) {
                            String address = (String) name.get(1);
                            if (address != null) {
                                result = ipAddress.equalsIgnoreCase(address);
                                if (result) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (CertificateParsingException e) {}
        return result;
    }

    /**
     * Tries each DNS-name entry through matchHostname in certificate order and stops at the first
     * that matches. A parse failure of the extension is swallowed and yields false.
     */
    private static boolean matchDnsNameInCertificate(X509Certificate certificate, String hostname) {
        boolean result = false;
        try {
            Collection<List<?>> genNames = certificate.getSubjectAlternativeNames();
            if (genNames != null) {
                for (List<?> name : genNames) {
                    if (name != null && 2 <= name.size()) {
                        Integer nameType = (Integer) name.get(0);
                        if (nameType != null && nameType == DNS_NAME_TYPE) {
                            String dnsName = (String) name.get(1);
                            if (dnsName != null) {
                                result = matchHostname(hostname, dnsName);
                                if (result) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (CertificateParsingException e) {}
        return result;
    }
}
