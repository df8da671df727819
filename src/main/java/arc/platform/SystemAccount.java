/*
 * Describes an account or group returned by native lookups: an opaque id, a domain name, an
 * account name and a status code. The static account and group methods each load native support
 * before delegating to their native lookup. Each returns whatever that lookup builds.
 */
package arc.platform;

import archive.NativeSupport;

public class SystemAccount
{
        /**
         * Status codes for statusValue; the constructor stores any int it is given without
         * checking it against these three.
         */
        public static final int STATUS_ACTIVE = 1;
        public static final int STATUS_DISABLED = 2;
        public static final int STATUS_DELETED = 3;
        private Object idValue;
        private String domainNameValue;
        private String accountNameValue;
        private int statusValue;
        public SystemAccount(Object id, String domainName, String accountName, int status) {
                super();
                this.idValue = id;
                this.domainNameValue = domainName;
                this.accountNameValue = accountName;
                this.statusValue = status;
        }
        public Object id() {
                return this.idValue;
        }
        public String domainName() {
                return this.domainNameValue;
        }
        public String accountName() {
                return this.accountNameValue;
        }
        public int status() {
                return this.statusValue;
        }
        /**
         * The identifier object reaches the native lookup unchanged, and its result is returned
         * without checks.
         */
        public static SystemAccount account(Object accountIdentifier) {
                NativeSupport.loadNative();
                return lookupAccountById(accountIdentifier);
        }
        public static SystemAccount group(Object groupIdentifier) {
                NativeSupport.loadNative();
                return lookupGroupById(groupIdentifier);
        }
        /**
         * Both lookups are native, so they need NativeSupport.loadNative() to run first.
         */
        private static native SystemAccount lookupAccountById(Object accountIdentifier);
        private static native SystemAccount lookupGroupById(Object groupIdentifier);
}
