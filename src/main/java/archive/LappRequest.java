/*
 * Adds a "lapp" element to an XmlSource holding this machine's MAC address, a millisecond seed and
 * a digest of both combined with secret.
 */
package archive;

public class LappRequest {
    public String secret;

    public void sendLapp(XmlSource q) {
        String macAddress = MacAddresses.getMacAddress();
        long seed = Time.currentTimeMillis();
        String key = Util.digest(macAddress + seed + this.secret);
        q.put("lapp", new String[]{"hid", macAddress, "seed", String.valueOf(seed), "key", key}, secret);
    }

    public LappRequest(String secret) {
        this.secret = secret;
    }
}
