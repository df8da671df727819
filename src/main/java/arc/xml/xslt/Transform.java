package arc.xml.xslt;

/**
 * An XSLT transform. TransformError reports a diagnostic of one with the severity it was
 * raised at.
 */
public class Transform
{
    /**
     * The severities a transformer reports, as ErrorListener's warning, error and fatalError.
     */
    public enum TransformErrorType
    {
        /**
         * The values go from least to most severe.
         */
        WARNING, ERROR, FATAL
    }
}
