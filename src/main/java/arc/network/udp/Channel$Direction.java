package arc.network.udp;

/**
 * Direction a channel carries data in, as seen from this end.
 */
public enum Channel$Direction
{
        INPUT,
        OUTPUT
}
