package arc.licence;

/**
 * How a resource relates to licensing, and whether a licence may be acquired without asking the
 * user.
 */
public enum LicencedResource$LicenceRequired {
    /**
     * This resource does not require a licence.
     */
    NONE,
    /**
     * A licence is not required for this resource.
     */
    NO,
    /**
     * A licence is required for this resource and can be acquired without user intervention.
     */
    YES_ACQUIRE,
    /**
     * A licence is required for this resource but cannot be acquired without user intervention.
     */
    YES_DO_NOT_ACQUIRE
}
