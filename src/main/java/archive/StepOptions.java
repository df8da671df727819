package archive;

/**
 * Transform options of a construct.
 */
public final class StepOptions
{
  /** Name of the transform profile. */
  public String profile;

  /** Set once the visitor has been asked about the profile. */
  public boolean locked;

  /** The visitor's answer: the profile can be used. */
  public boolean visible;

  /** Fetch the content. */
  public boolean open;

  /** Write the metadata too. */
  public boolean strict;
}
