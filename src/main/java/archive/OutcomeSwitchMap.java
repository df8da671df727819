/*
 * Declares an empty package-private class that has no members.
 */
package archive;

final class OutcomeSwitchMap
{
}
