package arc.message;

import archive.MetaInputStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads one DIME payload as a stream. When chunk records follow, they are joined into one
 * continuous payload. The first header is read in the constructor.
 */
public final class DimeRecord extends MetaInputStream {

    public static final int VERSION = 1;

    // TYPE_T values that must have an empty type field.
    private static final int TYPE_FORMAT_UNKNOWN = 3;
    private static final int TYPE_FORMAT_NONE = 4;

    private DataInputStream stream;

    private boolean messageBegin;
    private boolean messageEnd;
    private boolean chunked;
    /**
     * Bytes in the current record. 0 means the record is used up, -1 means the payload has ended.
     */
    public long recordLength;
    /**
     * Bytes of the current record already returned. Reset to 0 by each header.
     */
    private long position;
    private int typeFormat;
    private String type;

    public DimeRecord(DataInputStream stream) throws DimeRecord.ExInvalidDIMEFormat,
            IOException {
        this.stream = stream;
        readHeader();
    }

    public final boolean isMessageBegin() {
        return messageBegin;
    }

    public final boolean isMessageEnd() {
        return messageEnd;
    }

    public final int getTypeFormat() {
        return typeFormat;
    }

    @Override
    public final String getName() {
        return type;
    }

    @Override
    public final int read(byte[] bytes, int offset, int len) throws IOException {
        // After the last record ends, every read returns -1.
        if (recordLength == -1) {
            // end of stream reached ...
            return -1;
        }
        int totalLength = 0;
        int remaining = len;
        while (remaining > 0) {
            // The current record is used up. A chunked record goes on into the next header.
            // Otherwise the payload ends, and bytes already copied are returned first.
            if (recordLength == 0) {
                if (chunked) {
                    // read the record header ...
                    try {
                        readHeader();
                    } catch (IOException e) {
                        throw e;
                    } catch (Throwable e) {
                        // Format errors are rethrown as IOException to keep the InputStream
                        // signature.
                        throw new IOException(e.getMessage());
                    }
                } else {
                    // end of record reached ...
                    recordLength = -1;
                    if (totalLength > 0) {
                        return totalLength;
                    }
                    return -1;
                }
            }
            int length = remaining;
            // Never read past this record, so padding and the next header stay unread. Example:
            // position 6, record 10, request 8 gives 4.
            if (position + length > recordLength) {
                // last chunk
                length = (int) (recordLength - position);
            }
            int reading = length;
            // A single underlying read may return fewer bytes, so loop until the full chunk
            // arrives.
            while (reading > 0) {
                int count = stream.read(bytes, offset, reading);
                if (count == -1) {
                    throw new EOFException(
                            "End of data input stream reached while reading DIME record. Attempting to read "
                                    + reading + " byte(s). Current position is "
                                    + position + " in a record of length "
                                    + recordLength);
                }
                reading -= count;
                offset += count;
            }
            position += length;
            remaining -= length;
            totalLength += length;
            // reached end of this record. Skip the padding if there is any.
            if (position == recordLength) {
                try {
                    skipPadding(recordLength);
                    recordLength = 0;
                } catch (IOException e) {
                    throw e;
                } catch (Throwable e) {
                    throw new IOException(e.getMessage());
                }
            }
        }
        return totalLength;
    }

    @Override
    public final int read() throws IOException {
        byte[] bytes = new byte[1];
        int count = read(bytes, 0, 1);
        if (count == -1) {
            return -1;
        }
        // Turns a signed byte into the 0..255 range. For example, byte -1 becomes 255.
        if (bytes[0] < 0) {
            return 256 + bytes[0];
        } else {
            return bytes[0];
        }
    }

    @Override
    public final void close() throws IOException {
        try {
            drain();
        } catch (IOException e) {
            throw e;
        } catch (Throwable t) {
            throw new IOException(t.getMessage());
        }
    }

    @Override
    public final void drain() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        // Skips the remaining data and padding of each record, following chunk headers until a
        // record without the chunk flag ends.
        while (chunked || recordLength > 0L) {
            if (recordLength > 0L) {
                long remaining = recordLength - position;
                while (remaining > 0) {
                    try {
                        long skipped = stream.skip(remaining);
                        if (skipped <= 0 && stream.read() == -1) {
                            break;
                        }
                        remaining -= Math.max(skipped, 1);
                    } catch (Throwable t) {
                        // If skip fails, stop skipping this record and go on to padding and the
                        // next header.
                        break;
                    }
                }
                // skip padding ...
                skipPadding(recordLength);
                recordLength = 0;
            }
            if (chunked) {
                // will start a new record ...
                readHeader();
            }
        }
    }

    @Override
    public final long remaining() {
        return recordLength;
    }

    @Override
    public final long totalLength() {
        // unknown size
        return -1;
    }

    private void readHeader() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        // First byte holds version (top 5 bits), then the message-begin, message-end and chunk
        // flags.
        int i = stream.read();
        if (i == -1) {
            // On end of stream, data reads and drain stop here.
            recordLength = 0;
            chunked = false;
            throw new EOFException("Unexpected end of stream");
        }

        // get version, check it 
        int version;
        version = (i & 0xf8) >> 3;
        if (version != VERSION) {
            throw new IOException("DIME version " + VERSION
                    + " supported. Cannot read DIME version " + version);
        }

        messageBegin = ((i & 0x04) != 0);
        messageEnd = ((i & 0x02) != 0);
        chunked = ((i & 0x01) != 0);

        // read the next byte: the 'type format' is in the high 4 bits.
        i = stream.read();
        if (i == -1) {
            throw new IOException("Unexpected end of stream");
        }
        // The type format is in the high nibble, so 0x30 gives 3.
        typeFormat = (i & 0xf0) >> 4;

        int optionsLength, idLength, typeLength;
        switch (typeFormat) {
        case 0:
        case 1:
            break;
        case 2:
            type = null;
            break;
        case TYPE_FORMAT_UNKNOWN:
            // Type is unknown.
            type = null;
            break;
        case TYPE_FORMAT_NONE:
            // Type is empty.
            type = null;
            break;
        default:
            throw new DimeRecord.ExInvalidDIMEFormat(
                    "Invalid (reserved) TYPE_T: " + typeFormat);
        }

        // both OPTIONS and ID are by definition not for us ...
        // get the option length ...
        optionsLength = stream.readUnsignedShort();

        // get the ID length ...
        idLength = stream.readUnsignedShort();

        // get the type length
        typeLength = stream.readUnsignedShort();

        // read 4 octets, which is the length of the data
        long a = stream.readByte() & 0xFF;
        // Length is a 32-bit big-endian unsigned value built in a long so that values above 2^31
        // stay positive.
        long b = stream.readByte() & 0xFF;
        long c = stream.readByte() & 0xFF;
        long d = stream.readByte() & 0xFF;
        recordLength = (a << 24) | (b << 16) | (c << 8) | d;

        //
        // skip past options field and padding ...
        //
        if (optionsLength > 0) {
            // Each field is padded to a multiple of 4 bytes.
            stream.skipBytes(optionsLength + paddingFor(optionsLength));
        }

        //
        // Get the ID field ...
        //
        if (idLength > 0) {
            byte[] bytes = new byte[idLength];
            if (stream.read(bytes) != idLength) {
                throw new IOException("Could not read id");
            }
            String idString = new String(bytes);
            // skip padding
            skipPadding(idLength);
        }

        //
        // Get the type field ...
        //
        if (typeLength == 0) {
            // With type format Unknown, the type must be empty. Any non-empty type is rejected
            // below.
            if (typeFormat != TYPE_FORMAT_UNKNOWN) {
                type = null;
            }
        } else {
            if (typeFormat == TYPE_FORMAT_UNKNOWN) {
                throw new DimeRecord.ExInvalidDIMEFormat(
                        "TYPE_LENGTH must be zero if the TYPE_T is set to "
                                + "0x3 (Unknown)");
            }
            if (typeFormat == TYPE_FORMAT_NONE) {
                throw new DimeRecord.ExInvalidDIMEFormat(
                        "TYPE_LENGTH must be zero if the TYPE_T is set to "
                                + "0x4 (None)");
            }
            byte[] bytes = new byte[typeLength];
            if (stream.read(bytes) != typeLength) {
                throw new IOException("Could not read type");
            }
            type = new String(bytes);
            // skip padding
            skipPadding(typeLength);
        }
        // Data of the new record starts here.
        position = 0;
    }

    /**
     * Bytes needed to reach the next 4-byte boundary. For example, 5 gives 3, 8 gives 0.
     */
    private static int paddingFor(long len) {
        int padding = (int) (len % 4);
        if (padding > 0) {
            return 4 - padding;
        }
        return padding;
    }

    private void skipPadding(long len) throws IOException {
        // An empty field has no padding.
        if (len == 0) {
            return;
        }
        int padding = paddingFor(len);
        while (padding > 0) {
            try {
                long skipped = stream.skip(padding);
                if (skipped <= 0 && stream.read() == -1) {
                    break;
                }
                padding -= Math.max(skipped, 1);
            } catch (Throwable t) {
                break;
            }
        }
    }

    /**
     * Thrown when a DIME header breaks the format rules, such as a reserved type format or a non-empty
     * type where none is allowed.
     */
    public static class ExInvalidDIMEFormat extends Exception {

            public ExInvalidDIMEFormat(String msg) {
                super(msg);
            }

        }
}
