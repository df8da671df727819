/*
 * Handles byte quantities written with units and stored as Long. Strings are read with
 * DataSizes.parseSize, and Longs are written back with DataSizes.formatBytes. isValid accepts only
 * sizes greater than zero and turns any failure into false.
 */
package archive;

public final class DataSizeType extends ValueType {
    /**
     * The constructor is private, so this is the only instance created.
     */
    public static DataSizeType INSTANCE = new DataSizeType();

    private DataSizeType() {
    }

    @Override
    public final int getTypeId() {
        return 22;
    }

    @Override
    public final String getTypeName() {
        return "data-size";
    }

    @Override
    public final String describe() {
        return "A postive definite quantity of bytes with a units such KB, MB, GB, TB or EB. (Units are multiples of 1024 not 1000.)";
    }

    @Override
    public final boolean isValid(String data) {
        if (data == null) {
            return false;
        }
        try {
            long l = DataSizes.parseSize(data);
            // Zero and negative sizes are rejected even when they parse.
            if (l <= 0) {
                return false;
            }
            return true;
        } catch (Throwable ce) {
            return false;
        }

    }

    @Override
    public final Object parse(Object data) {
        try {
            if (data == null) {
                throw new Exception("Null value cannot be converted to a byte-quantity.");
            }

            // A Long is returned as-is only when it is positive; 0 or -5 raises the "positive
            // definite" exception.
            if (data instanceof Long) {
                if (((Long) data).longValue() > 0) {
                    return data;
                }
                throw new Exception("A byte-quantity must be positive definite.");
            }

            return DataSizes.parseSize(data.toString());
        } catch (Throwable e) {
            // Every failure, including the checked Exceptions thrown above, leaves unwrapped
            // through rethrowUnchecked.
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public final String format2(Object data) {
        if (data == null) {
            return null;
        }
        if (data instanceof Long) {
            return DataSizes.formatBytes(((Long) data).longValue());
        }
        // Non-Long values must be plain digit text: "2048" is formatted, while text with units
        // makes Long.parseLong throw NumberFormatException.
        long l = Long.parseLong(data.toString());
        return DataSizes.formatBytes(l);
    }

    @Override
    public final Class getValueClass() {
        return Long.class;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged without being declared; the method never returns normally.
        throw (T) thrown;
    }

};
