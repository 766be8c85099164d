/*
 * Indexes a fixed set of CA certificates by subject name so the CA that signed a given certificate
 * can be found. The constructor groups the certificates into insertion-ordered sets keyed by
 * subject principal. findByIssuerAndSignature looks up the subject's issuer name in that map, then
 * tests each candidate's public key against the subject's signature. Equality and hashing come
 * from the map alone, so two indexes whose maps are equal compare equal.
 */
package app.cert;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.tls.TrustRootIndex;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CaCertificateIndex implements TrustRootIndex {
    /**
     * Several certificates can share one subject, so each value is a set; a certificate passed
     * twice is stored once when its equals matches.
     */
    public final LinkedHashMap certificatesByIssuer;

    public CaCertificateIndex(X509Certificate... caCerts) {
        Intrinsics.checkNotNullParameter(caCerts, "caCerts");
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (X509Certificate x509Certificate : caCerts) {
            X500Principal subjectX500Principal = x509Certificate.getSubjectX500Principal();
            Intrinsics.checkNotNullExpressionValue(subjectX500Principal, "caCert.subjectX500Principal");
            // The first certificate with a given subject creates that subject's set, and later
            // ones with the same subject join it.
            Set set = (Set) linkedHashMap.get(subjectX500Principal);
            if (set == null) {
                set = new LinkedHashSet();
                linkedHashMap.put(subjectX500Principal, set);
            }
            set.add(x509Certificate);
        }
        this.certificatesByIssuer = linkedHashMap;
    }

    // Returns the first CA whose public key verifies the certificate's signature.
    @Override
    public final X509Certificate findByIssuerAndSignature(X509Certificate subject) {
        X500Principal issuerX500Principal = subject.getIssuerX500Principal();
        Set set = (Set) this.certificatesByIssuer.get(issuerX500Principal);
        // No CA has the issuer's name as its subject, so there is nothing to verify against.
        if (set == null) {
            return null;
        }
        Iterable iterable = (Iterable) set;
        X509Certificate certificate = null;
        for (Object obj : iterable) {
            X509Certificate x509Certificate = (X509Certificate) obj;
            try {
                // verify throws when the key did not sign the certificate or the check otherwise
                // fails; every exception is swallowed so the loop tries the next candidate.
                // Candidates are tried in the order they were passed to the constructor, and the
                // result stays null when none verifies.
                subject.verify(x509Certificate.getPublicKey());
                certificate = x509Certificate;
                break;
            } catch (Exception e) {
            }
        }
        X509Certificate issuer = certificate;
        return issuer;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof CaCertificateIndex) {
            return Intrinsics.areEqual(((CaCertificateIndex) other).certificatesByIssuer, this.certificatesByIssuer);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.certificatesByIssuer.hashCode();
    }
}
