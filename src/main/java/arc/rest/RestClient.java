/*
 * Builds one shared TrustStore at class load and stores it as the sole entry of a TrustManager
 * array; OnErrorAction lists STATUS and EXCEPTION.
 */
package arc.rest;

import archive.TrustStore;

import javax.net.ssl.TrustManager;

public final class RestClient
{
        private static final TrustStore DEFAULT_TRUST_MANAGER;
        private static final TrustManager[] DEFAULT_TRUST_MANAGERS;
        static {
                DEFAULT_TRUST_MANAGER = new TrustStore();
                (DEFAULT_TRUST_MANAGERS = new TrustManager[1])[0] = RestClient.DEFAULT_TRUST_MANAGER;
        }

    public enum OnErrorAction
    {
            STATUS,
            EXCEPTION
    }
}
