/*
 * Holds an IP version tag and raw address bytes and renders them as text, with IPv6 output having
 * every '.' replaced by ':'.
 */
package arc.network;

public final class NetworkAddress{

    public static enum Version{
            IP_V4,
            IP_V6;
    }

    private Version version;
    private byte[] addr;

    @Override
    public final String toString(){
        if(version == Version.IP_V4){
            return String.format("%s (%s)",addr, version);
        } else{
            // IPV6: swap '.' to ':'
            return String.format("%s", addr).replace('.',':');
        }
    }

}
