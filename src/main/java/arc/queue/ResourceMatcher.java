package arc.queue;

public abstract class ResourceMatcher
{
        /**
         * The kind of resource a matcher matches; type() and key() together identify a matcher.
         */
        public interface Type {}

        abstract public ResourceMatcher.Type type();
        abstract public String key();
        /**
         * Two matchers are equal when both type and key are equal. A null type or key throws
         * NullPointerException.
         */
        public boolean equals(Object other) {
                ResourceMatcher otherMatcher;
                if (!(other instanceof ResourceMatcher)) {
                        return false;
                }
                otherMatcher = (ResourceMatcher)other;
                // Overrides equals without overriding hashCode, so equal matchers may land in
                // different hash buckets.
                return this.type().equals(otherMatcher.type()) && this.key().equals(otherMatcher.key());
        }
}
