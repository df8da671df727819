/*
 * Step that rejects every entry: evaluate returns false without reading the selection, and all
 * constructor arguments are ignored.
 */
package archive;

import arc.export.matching.ObjectRefCompiler;

public final class NeverMatcher extends BoolStep
{
	public NeverMatcher(String name, int flags, String expression)
	{
		super(null);
	}

	
	@Override
	public final boolean evaluate(ObjectRefCompiler eval, AssetSelection result)
	{
		return false;
	}
}
