package archive;

public final class InputTicket
{
  long ticketId;
  /**
   * Boxed, so it may be null. ticketId is primitive and always set.
   */
  Long checksum;

  /**
   * checksum is stored as given and may be null.
   */
  public InputTicket(long ticketId, Long checksum)
  {
    this.ticketId = ticketId;
    this.checksum = checksum;
  }
}
