/*
 * Maps each StreamCopy.ForceToStorage ordinal to a case number: META_AND_DATA to 1, DATA to 2 and
 * any others to 0. A constant missing at run time is skipped instead of failing class loading.
 */
package archive;

import arc.streams.StreamCopy;

// ordinal lookup table for switches over StreamCopy.ForceToStorage

public final class ForceToStorageSwitchMap {
  public static final int[] $SwitchMap$arc$streams$StreamCopy$ForceToStorage =
      new int[StreamCopy.ForceToStorage.values().length];

  static {
    try {
      $SwitchMap$arc$streams$StreamCopy$ForceToStorage[StreamCopy.ForceToStorage.META_AND_DATA.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$arc$streams$StreamCopy$ForceToStorage[StreamCopy.ForceToStorage.DATA.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
  }
}
