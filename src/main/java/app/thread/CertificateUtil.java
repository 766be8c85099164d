package app.thread;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Small text and list helpers of the HTTP code (header checks, TLS handshake).
 */
public final class CertificateUtil {
    private CertificateUtil() {
    }

    /** String.format in the US locale, so hex and numbers read the same everywhere. */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /** Headers whose values are kept out of error messages. */
    public static boolean isValueOmitted(String name) {
        return "Authorization".equalsIgnoreCase(name) || "Cookie".equalsIgnoreCase(name)
                || "Proxy-Authorization".equalsIgnoreCase(name) || "Set-Cookie".equalsIgnoreCase(name);
    }

    /** An unmodifiable copy of the certificates. */
    public static List<Certificate> toCertificateList(Certificate... certificates) {
        return Collections.unmodifiableList(Arrays.asList(certificates.clone()));
    }
}
