/*
 * Delegates X.509 certificate checks to the platform's default trust manager, which is created on
 * first use and then cached per instance. The CertificateException raised by a check is rethrown
 * unchanged, even though these overriding methods do not declare it.
 */
package archive;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustStore
  implements X509TrustManager
{
  // X509TrustManager Interface
  //***************************************************************************
  public final X509Certificate[] getAcceptedIssuers()
  {
    return this.platformTrustManager().getAcceptedIssuers();
  }

  public final void checkClientTrusted(X509Certificate[] certificates, String authType)
  {
    try {
      this.platformTrustManager().checkClientTrusted(certificates, authType);
    } catch (CertificateException e) {
      throw sneakyThrow(e);
    }
  }

  public final void checkServerTrusted(X509Certificate[] certificates, String authType)
  {
    try {
      this.platformTrustManager().checkServerTrusted(certificates, authType);
    } catch (CertificateException e) {
      throw sneakyThrow(e);
    }
  }

  // Private
  //***************************************************************************
  private synchronized X509TrustManager platformTrustManager()
  {
    // Synchronized lazy setup: the factory runs once per instance, and later calls reuse the first
    // X509TrustManager it yielded.
    if (this.platform != null) return this.platform;
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory load the platform's default trust material.
      factory.init((KeyStore)null);
      for (TrustManager tm : factory.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          this.platform = (X509TrustManager)tm;
          return this.platform;
        }
      }
    } catch (GeneralSecurityException e) {
      throw sneakyThrow(e);
    }
    // Reached only when the factory yields no X509TrustManager at all.
    throw new IllegalStateException("No X509TrustManager available");
  }

  // Rethrows any throwable without declaring it.
  //
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
    throws T
  {
    // The unchecked cast to T lets a checked exception escape without a throws clause; the
    // RuntimeException return type only lets callers write throw sneakyThrow(e).
    throw (T)t;
  }

  private X509TrustManager platform;
}
