package archive;

// A listener that simply counts the number of objects that match a rule
// tree, but does not perform any other operation on the object.
public final class CountingListener implements StepVisitor {
  public long count;

  public CountingListener() {
    this.count = 0L;
  }

  @Override
  public final boolean visit(final Step rule, final Entry entry, final SearchCriteria criteria, final ContentWriter analyzer) {
    // The count is a plain long increment with no synchronization.
    ++this.count;
    // Returns false after counting, and accept also refuses every kind.
    return false;
  }

  @Override
  public final boolean accept(String kind) {
    return false;
  }
}
