package archive;

public final class ParsedEntry {
	
	/** Name of the entry. */
	public String name;
	
	/** Type of the entry. */
	public ValueType type;
	
	/** Text form of the value. */
	public String value;
	
	private boolean flag;

	public ParsedEntry(String name, ValueType type, String value, boolean flag) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.flag = flag;
	}
	
	/**
	 * Gives the flag as 1 or 0.
	 */
	public final int flagAsInt() {
		return ( flag ? 1 : 0 );
	}
}
