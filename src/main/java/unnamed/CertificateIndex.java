/*
 * Indexes certificates by subject name so that the issuer of a certificate under check can be
 * found. The constructor groups the certificates into insertion-ordered sets per subject.
 * findByIssuerAndSignature takes the set whose subject equals the certificate's issuer and returns
 * the first member whose public key verifies the signature. Equality and hashing follow the map
 * alone.
 */
package unnamed;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;
import okhttp3.internal.tls.TrustRootIndex;

public final class CertificateIndex implements TrustRootIndex {

    public final LinkedHashMap certificatesBySubject = new LinkedHashMap();

    public CertificateIndex(X509Certificate... certificates) {

        for (X509Certificate certificate : certificates) {

            X500Principal subject = certificate.getSubjectX500Principal();
            Set certificatePool = (Set) certificatesBySubject.get(subject);

            // The first certificate for a subject creates its set, and the same certificate added
            // twice is kept once.
            if (certificatePool == null) {
                certificatePool = new LinkedHashSet(1);
                certificatesBySubject.put(subject, certificatePool);
            }

            certificatePool.add(certificate);
        }
    }

    @Override
    public final X509Certificate findByIssuerAndSignature(X509Certificate certificate) {

        Set candidates = (Set) certificatesBySubject.get(
                certificate.getIssuerX500Principal());

        if (candidates == null)
            return null;

        for (Object c : candidates) {

            X509Certificate candidate = (X509Certificate) c;
            PublicKey key = candidate.getPublicKey();

            // Any exception from verify, such as a wrong key or an unsupported algorithm, moves on
            // to the next candidate; null means none of them signed it.
            try {
                certificate.verify(key);
                return candidate;
            } catch (Exception e) {
                // not signed by this certificate
            }
        }

        return null;
    }

    @Override
    public final boolean equals(Object o) {

        if (o == this)
            return true;

        if ((o instanceof CertificateIndex)
                && (((CertificateIndex) o)
                .certificatesBySubject
                .equals(certificatesBySubject))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return certificatesBySubject.hashCode();
    }
}
