package arc.network;

import java.util.Map;

/**
 * Host name resolution with a process-wide cache of one address per host.
 */
public final class HostAddress{

    /**
     * Guarded by the synchronized static methods; entries stay until evict is called.
     */
    private static Map addressCache = new java.util.HashMap();

    /**
     * Changes a JVM-wide security property, so it affects all name lookups in the process, not
     * only this class.
     */
    public static void disableDnsCache()
    {
        // sets TTL to 0 seconds, ie. an address entry is not cached for any length of time
        java.security.Security.setProperty("networkaddress.cache.ttl","0");
    }

    static public java.net.InetAddress resolve(String host){
        // Calling with IP version set to 0 results in the first result of
        // the address list being used.
        return resolveCached(0, host);
    }



    /**
     * A failed lookup is never stored, so later calls retry the DNS query.
     */
    static synchronized private java.net.InetAddress resolveCached(int preferredIPversion, String host){
        java.net.InetAddress address;
        if ( (address = (java.net.InetAddress)addressCache.get(host)) == null ){
            // resolveAddress never returns null; failures surface as ExHostUnknown thrown
            // undeclared.
            if ( (address=resolveAddress(preferredIPversion, host)) == null){ 
                return null;
            }
            else{
                addressCache.put(host,address);
            }
        }
        return address;
    }




    /**
     * Version 4 or 6 returns the first address of that family, or throws ExHostUnknown if there is
     * none. Any other value returns the first address of any family.
     */
    static private java.net.InetAddress resolveAddress(int preferredIPversion, String host){
        try{
            java.net.InetAddress[] addrs = java.net.InetAddress.getAllByName(host);
            if(preferredIPversion == 4){
                for(int i=0;i<addrs.length;i++){
                    if(addrs[i] instanceof java.net.Inet4Address){
                        return addrs[i];
                    }
                }
                // no IPv4 address was found
                throw new ExHostUnknown(host);
            }
            else if(preferredIPversion == 6){
                for(int i=0;i<addrs.length;i++){
                    if(addrs[i] instanceof java.net.Inet6Address){
                        return addrs[i];
                    }
                }
                // no IPv6 address was found
                throw new ExHostUnknown(host);
            }
            else{
                return addrs[0];
            }
        }catch(java.net.UnknownHostException uhe){
            // Rethrows the checked ExHostUnknown without a throws clause, so callers such as
            // resolve see an undeclared checked exception.
            throw sneakyThrow(new ExHostUnknown(host));
        }        
    }




    /** 
        Converts a domain name to the complete list of java.net.InetAddress
        objects for all IPs bound to the domain name.
        @param preferredIPversion use 4 to get IPv4 addresses, 6 for IPv6 addresses (if any, or 0 for all types of addresses).
        @param host Domain name of the remote server with multiple IP addresses
        @return List of java.net.InetAddress objects
        @exception ExHostUnknown if domain name unknown or non-resolvable from DNS servers
     */
    static public java.util.List getAllAddresses(int preferredIPversion, String host) throws ExHostUnknown{
        // Stays null until a matching address is found, which lets the check after the loop detect
        // "no address of the requested family".
        java.util.List addrlist = null;
        try{
            java.net.InetAddress[] addrs = java.net.InetAddress.getAllByName(host);
            if(preferredIPversion == 4){
                for(int i=0;i<addrs.length;i++){
                    if(addrs[i] instanceof java.net.Inet4Address){
                        if(addrlist == null){
                            addrlist = new java.util.ArrayList();
                        }
                        addrlist.add(addrs[i]);
                    }
                }
            } 
            else if(preferredIPversion == 6){
                for(int i=0;i<addrs.length;i++){
                    if(addrs[i] instanceof java.net.Inet6Address){
                        if(addrlist == null){
                            addrlist = new java.util.ArrayList();
                        }
                        addrlist.add(addrs[i]);
                    }
                }
            } 
            else{
                addrlist = new java.util.ArrayList(addrs.length);
                for(int i=0;i<addrs.length;i++){
                    addrlist.add(addrs[i]);
                }
            }
        } catch (java.net.UnknownHostException uhe){
            throw new ExHostUnknown(host);
        }
        if(addrlist == null){
            // not an error unless were looking for IPv4 or IPv6 addresses specifically
            throw new ExHostUnknown(host);
        }
        return addrlist;
    }




    /** 
        Check whether the cached IP address is the same as the most current, as given by the DNS server. This method forces a call to the DNS server each time it is invoked.
    */
    static public boolean isAddressChanged(String host){
        java.net.InetAddress oldaddr,newaddr;
        // The first call for a host fills the cache, so it compares a fresh lookup with itself and
        // reports no change.
        if((oldaddr = resolveCached(0,host)) == null){
            // return true to trigger a DNS cache refresh
            return true;
        }
        // Always queries DNS and bypasses the cache; a lookup failure propagates as ExHostUnknown
        // rather than returning true.
        if((newaddr = resolveAddress(0,host)) == null){
            // return true to trigger a DNS cache refresh
            return true;            
        }

        if(oldaddr.equals(newaddr)){
            return false;
        } else{
            return true;
        }
    }




    /**
     * Returns true only if the host had a cached entry.
     */
    static public synchronized boolean evict(String host){
        if(addressCache.remove(host) == null){ 
            return false;
        }
        else{
            return true;
        }
    }



    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    static private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T{
        throw (T)thrown;
    }




    public static class ExHostUnknown extends java.net.UnknownHostException{
        private String host;        
        public ExHostUnknown(String host){
            super(host);
            this.host = host;
        }
        @Override
        public String getMessage(){
            return "Invalid or non-resolvable host address: " + host;
        }        
    }
}
