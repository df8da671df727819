/*
 * Holds a target text and a type code; a non-null text gives code 4, and a null one gives code 1.
 */
package archive;

public final class ServerTarget
{
  String text;
  int type;

  public ServerTarget(String text)
  {
    this.text = text;
    if (text == null)
      this.type = 1;
    else {
      this.type = 4;
    }
  }
  public ServerTarget(int type)
  {
    this.type = type;

    this.text = null;
  }
}
