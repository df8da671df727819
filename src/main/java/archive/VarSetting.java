/*
 * A mutable name/value pair; VarSubCommand stores a null value for an option given without '='.
 */
package archive;

//
// storage for temporary variable settings
//
public final class VarSetting {
    public String name;
    public String value;

    public VarSetting(final String name, final String value)
    {
        this.name = name;
        this.value = value;
    }
}
