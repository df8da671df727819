package arc.config;

/**
 * Configuration attribute requirement.
 */

public enum SimpleConfigParser$Requirement
{
    /**
     * Mandatory configuration setting.
     */

    MANDATORY,

    /**
     * Optional configuration setting.
     */

    OPTIONAL
    ;
}
