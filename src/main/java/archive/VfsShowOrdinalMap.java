package archive;

import arc.mf.aterm.Vfs;

/**
 * Unset entries stay 0, which no case uses, so a constant added to Vfs.Show later falls to the
 * default branch.
 */
public final class VfsShowOrdinalMap
{
  // Maps each Vfs.Show constant to its case index for switch statements.
  static final int[] $SwitchMap$arc$mf$aterm$Vfs$Show = new int[Vfs.Show.values().length];

  static
  {
    // NoSuchFieldError is swallowed so a missing constant leaves its slot at 0 instead of failing
    // class loading.
    try
    {
      $SwitchMap$arc$mf$aterm$Vfs$Show[Vfs.Show.NAMESPACES_AND_ASSETS.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$arc$mf$aterm$Vfs$Show[Vfs.Show.ROOT_COLLECTIONS.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$arc$mf$aterm$Vfs$Show[Vfs.Show.NAMESPACES.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$arc$mf$aterm$Vfs$Show[Vfs.Show.COLLECTIONS.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$arc$mf$aterm$Vfs$Show[Vfs.Show.ASSETS.ordinal()] = 5;
    }
    catch (NoSuchFieldError e)
    {
    }
  }

  public VfsShowOrdinalMap()
  {
    // NOP
  }
}
