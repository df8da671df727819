/*
 * Holds the regression-check limits as public fields with editable defaults.
 */
package archive;

public final class RegressionThresholds {

    public double absoluteThreshold = 1.0E-2d;
    public double relativeThreshold = 1.0E-1d;
    public int windowSize = 10;

}
