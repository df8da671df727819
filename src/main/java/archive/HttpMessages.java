/*
 * Sends part lists as the body of an HTTP/1.1 POST and turns HTTP replies into DimeReader
 * instances. The static url set by setUrl is shared by every call and must be set before
 * sendRequest, which otherwise fails. sendRequest writes the request headers. writeParts then
 * frames each part with a 16-byte header and its UTF-8 content type before writePart copies the
 * part body. measureLength sums those sizes for Content-Length; when any part has size -1, the
 * body is sent with chunked transfer encoding instead.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler;
import arc.http.HttpRequest;
import arc.message.DimeRecord;
import arc.network.ExIO;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;

import javax.net.ssl.SSLException;

public final class HttpMessages {
    /**
     * Request path that sendRequest puts after host:port; it is null until setUrl is called.
     */
    private static String url = null;

    public static DimeReader wrap(InputStream stream) {
        return new DimeStreamReader(stream);
    }

    /**
     * Parses one HTTP message from the stream. A DIME content type gets a DimeMessage over the
     * body; any other type gets a plain stream reader from wrap.
     */
    public static DimeReader readResponse(InputStream stream) throws ExIO, SocketTimeoutException {
        try {
            HttpRequest request;
            HttpRequest httpRequest = request = Util.parseRequest(new LineReader(stream));
            if (httpRequest == null) {
                throw new ExIO("No HTTP data available.");
            }
            boolean result = request.hasContent();
            if (!result) {
                // This plain Exception is caught below and passed through rethrow unchanged, so
                // callers receive it even though the method does not declare it.
                throw new Exception("HTTP-SVC reply missing message content.");
            }
            String str = request.getHeader("Content-Type");
            DimeReader dimeReader;
            if (str.equalsIgnoreCase("application/dime")) {
                InputStream inputStream = request.getBody();
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                dimeReader = new DimeMessage(dataInputStream);
            } else {
                dimeReader = wrap(request.getBody());
            }
            String connection = request.getHeader("Connection");
            // With no Connection header or "close", the reader is marked as ended; any other
            // value, such as keep-alive, leaves it open.
            if (connection == null || connection.equalsIgnoreCase("close")) {
                dimeReader.setEnded(true);
            }
            return dimeReader;
        } catch (SSLException ssle) {
            // SSL and socket errors become ExIO carrying only their message.
            throw new ExIO(ssle.getMessage());
        } catch (SocketException se) {
            throw new ExIO(se.getMessage());
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the body size that writeParts will produce: for each part, 16 header bytes, plus the
     * UTF-8 content type, plus the part size. Two parts of size 100 (no type) and 50 (type
     * "text/xml", 8 bytes) give 16+100 + 16+8+50 = 190. Any part with size -1 makes the total -1.
     */
    private static long measureLength(PartList partList) {
        long l = 0L;
        Iterator parts = partList.getParts();
        while (parts.hasNext()) {
            Part part = (Part) parts.next();
            if (part.size == -1) {
                return -1L;
            }
            // Matches the fixed header length written by writeParts.
            int blockSize = 16;
            long blockLength = l + blockSize;
            if (part.contentType != null) {
                try {
                    byte[] bytes = part.contentType.getBytes("UTF-8");
                    blockLength += bytes.length;
                } catch (Throwable e) {
                }
            }
            l = blockLength + part.size;
        }
        return l;
    }

    public static void setUrl(String url) {
        HttpMessages.url = url;
    }

    /**
     * Writes the request line and headers, then the parts, to the connection's output. It requires
     * a non-null connection, protocol 1 (http) or 2 (https), and a url already set.
     */
    public static void sendRequest(String host, int port, int protocol, boolean usePassword, String userId, String password, String sessionCookie, SocketConnection connection, PartList partList, TransferProgressListener progressListener, StatusCheck status) throws ExIO {
        String url;
        try {
            String string;
            long length;
            OutputStream outputStream;
            if (connection == null) {
                throw new AssertionError("Network connection is null");
            }
            switch (protocol) {
                case 1:
                    url = HttpMessages.url;
                    break;
                case 2:
                    url = HttpMessages.url;
                    break;
                default:
                    throw new Exception("Invalid HTTP protocol: " + protocol);
            }
            if (url != null) {
                length = measureLength(partList);
                outputStream = connection.getOutput();
                PrintStream output = new PrintStream(outputStream);
                String url1 = "POST ";
                if (protocol == 1) {
                    string = url1 + "http://";
                } else {
                    string = url1 + "https://";
                }
                // A host containing ':' is taken as an IPv6 literal and bracketed, so "::1"
                // becomes "[::1]" in both the request line and the Host header.
                if (host.contains(":")) {
                    host = "[" + host + "]";
                }
                String host1 = string + host + ":" + port;
                String url2 = host1 + url + " HTTP/1.1\r\n";
                String host3 = url2 + "Host: " + host + ":" + port + "\r\n";
                String agent = host3 + "User-Agent: Mediaflux/3.0\r\n";
                String connection1 = agent + "Connection: keep-alive\r\n";
                String alive2 = connection1 + "Keep-Alive: 300\r\n";
                // Proxy headers are added only in this mode, and Basic credentials only when
                // userId is non-null; they are base64 of "userId:password".
                if (usePassword) {
                    String proxy1 = alive2 + "Proxy-Connection: keep-alive\r\n";
                    if (userId != null) {
                        String str = userId + ":" + password;
                        String s = Base64.encode(str);
                        proxy1 = proxy1 + "Proxy-Authorization: Basic " + s + "\r\n";
                    }
                    alive2 = proxy1;
                }
                if (sessionCookie != null) {
                    String cooky1 = "Cookie: " + sessionCookie + "\r\n";
                    alive2 = alive2 + cooky1;
                }
                String cooky3 = alive2 + "Content-Type: application/mflux\r\n";
                if (length == -1) {
                    cooky3 = cooky3 + "Transfer-Encoding: chunked\r\n";
                } else {
                    cooky3 = cooky3 + "Content-Length: " + length + "\r\n";
                }
                String done = cooky3 + "\r\n";
                output.print(done);
                // With an unknown length, the body is written through a 1024-byte buffer over a
                // chunked encoder. Closing that chain afterwards finishes the chunked body.
                if (length == -1) {
                    OutputStream outputStream2 = new ForwardingOutputStream(outputStream);
                    ChunkedOutputStream chunkedOutputStream = new ChunkedOutputStream(outputStream2);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(chunkedOutputStream, 1024);
                    outputStream = bufferedOutputStream;
                }
                writeParts(connection, outputStream, partList, progressListener, status);
                if (length == -1) {
                    outputStream.close();
                }
                return;
            }
            // Reached only when no url has been set.
            throw new Exception("Cannot send messages via HTTP. HTTP URL not initialized.");
        } catch (SSLException ssle) {
            // I/O failures become ExIO with the cause attached; anything else is rethrown
            // unchanged.
            throw new ExIO(ssle.getMessage(), ssle);
        } catch (SocketException se) {
            throw new ExIO(se.getMessage(), se);
        } catch (IOException io) {
            throw new ExIO(io.getMessage(), io);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Writes the framed parts straight to the connection, with no HTTP headers and no progress
     * listener.
     */
    public static void send(SocketConnection connection, PartList partList, StatusCheck status) throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, DimeRecord.ExInvalidDIMEFormat, IOException, InterruptedException {
        measureLength(partList);
        writeParts(connection, connection.getOutput(), partList, null, status);
    }

    /**
     * Each part gets a 16-byte header: byte 1, a type byte (1 when encoding is 2, else 0), the
     * 8-byte size, a 4-byte countdown index, and the 2-byte content-type length. The index runs
     * from count-1 down to 0, so three parts carry 2, 1, 0 and the last part is always 0. The part
     * list is closed even when writing fails.
     */
    private static void writeParts(SocketConnection connection, OutputStream outputStream, PartList partList, TransferProgressListener progressListener, StatusCheck statusCheck) throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, DimeRecord.ExInvalidDIMEFormat, IOException, InterruptedException {
        try {
            byte[] buffer = new byte[16];
            int count = partList.count();
            int k = count - 1;
            int n = 0;
            Iterator parts = partList.getParts();
            while (parts.hasNext()) {
                Part part = (Part) parts.next();
                int i2;
                if (part.encoding == 2) {
                    i2 = 1;
                } else {
                    i2 = 0;
                }
                byte type = (byte) i2;
                long j = part.size;
                byte[] bytes;
                if (part.contentType == null) {
                    bytes = null;
                } else {
                    bytes = part.contentType.getBytes("UTF-8");
                }
                // 16-byte part header, followed by the part's text if it has one
                int pos = ByteUtil.writeByte(buffer, 0, (byte) 1);
                pos = ByteUtil.writeByte(buffer, pos, type);
                pos = ByteUtil.writeLong(buffer, pos, j);
                pos = ByteUtil.writeInt(buffer, pos, k--);
                if (bytes != null) {
                    // Narrowed to a short, so only the low 16 bits of the length are written.
                    short size = (short) bytes.length;
                    ByteUtil.writeShort(buffer, pos, size);
                } else {
                    ByteUtil.writeShort(buffer, pos, (short) 0);
                }
                outputStream.write(buffer, 0, 16);
                if (bytes != null) {
                    outputStream.write(bytes, 0, bytes.length);
                }
                // Progress is reported only from the second part on. The stream is flushed first,
                // and the connection is flushed and the listener finished even if the part write
                // fails.
                if (n > 0 && progressListener != null && connection != null) {
                    outputStream.flush();
                    connection.send(progressListener, j, true);
                    try {
                        writePart(outputStream, part, j, statusCheck);
                    } finally {
                        connection.flush();
                        if (progressListener != null) {
                            progressListener.finish();
                        }
                    }
                } else {
                    writePart(outputStream, part, j, statusCheck);
                }
                // Each part is closed as soon as its body has been written.
                part.close();
                n++;
            }
            outputStream.flush();
        } finally {
            partList.close();
        }
    }

    private static void writePart(OutputStream base, Part part, long size, StatusCheck statusCheck) throws ArchiveXmlOutput.ExInvalidType, FileSystemCompiler.ExTerminated, DimeRecord.ExInvalidDIMEFormat, IOException, InterruptedException {
        // A part of unknown size is chunk-encoded on its own through a buffered encoder. Closing
        // that encoder ends the part's encoding; known sizes go straight to the base stream.
        if (size == -1) {
            OutputStream output = new BufferedOutputStream(new ChunkEncoder(new ForwardingOutputStream(base)), 1024);
            try {
                part.writeTo(output, statusCheck);
            } finally {
                output.close();
            }
        } else {
            part.writeTo(base, statusCheck);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
