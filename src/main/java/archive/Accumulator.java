/*
 * Running sum and count of numbers, filled by AverageFunction's recursive walk.
 */
package archive;

final class Accumulator {
    double sum = 0.0D;
    int count = 0;

    public Accumulator() {}
}
