package archive;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

    /**
     * A class that delegates KeyManager methods to a KeyStoreManager
     */
    final class KeyManagerDelegate implements X509KeyManager {
        /**
         * A thin wrapper that fetches the store's current key manager on each call instead of
         * holding one.
         */
        private final KeyStoreManager store;
        /**
         * Constructor
         *
         * @param store the KeyStoreManager that implements key manager methods
         */
        public KeyManagerDelegate(KeyStoreManager store) {
            this.store = store;
        }

        /**
         * @see javax.net.ssl.X509KeyManager#getClientAliases(String, Principal[])
         */
        @Override
        public final String[] getClientAliases(String s, Principal[] principals) {
            // Every method forwards straight to store.getKeyManager(), so a key manager the store
            // replaces takes effect on the next TLS handshake.
            return store.getKeyManager().getClientAliases(s, principals);
        }

        /**
         * @see javax.net.ssl.X509KeyManager#chooseClientAlias(String[], Principal[], Socket)
         */
        @Override
        public final String chooseClientAlias(String[] strings, Principal[] principals, Socket socket) {
            return store.getKeyManager().chooseClientAlias(strings, principals, socket);
        }

        /**
         * @see javax.net.ssl.X509KeyManager#getServerAliases(String, Principal[])
         */
        @Override
        public final String[] getServerAliases(String s, Principal[] principals) {
            return store.getKeyManager().getServerAliases(s, principals);
        }

        /**
         * @see javax.net.ssl.X509KeyManager#chooseServerAlias(String, Principal[], Socket)
         */
        @Override
        public final String chooseServerAlias(String s, Principal[] principals, Socket socket) {
            return store.getKeyManager().chooseServerAlias(s, principals, socket);
        }

        /**
         * @see javax.net.ssl.X509KeyManager#getCertificateChain(String)
         */
        @Override
        public final X509Certificate[] getCertificateChain(String s) {
            return store.getKeyManager().getCertificateChain(s);
        }

        /**
         * @see javax.net.ssl.X509KeyManager#getPrivateKey(String) Returns the private key associated with the argument alias.
         */
        @Override
        public final PrivateKey getPrivateKey(String s) {
            PrivateKey key;
            return key = store.getKeyManager().getPrivateKey(s);
        }
    }
