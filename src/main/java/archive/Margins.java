/*
 * Reads four margins from attributes. margin-all (default 0) sets all four sides and each side
 * attribute overrides it, so margin-all 4 with margin-left 10 gives top 4, left 10, right 4,
 * bottom 4.
 */
package archive;

public final class Margins {

	private int top;
	private int left;
	private int right;
	private int bottom;

	public Margins(XmlElement element) {
		int defaultMargin = element.selectIntOr("@margin-all", 0);
		this.top = defaultMargin;
		this.left = defaultMargin;
		this.right = defaultMargin;
		this.bottom = defaultMargin;
		this.top = element.selectIntOr("@margin-top", top);
		this.left = element.selectIntOr("@margin-left", left);
		this.right = element.selectIntOr("@margin-right", right);
		this.bottom = element.selectIntOr("@margin-bottom", bottom);
	}
	
}
