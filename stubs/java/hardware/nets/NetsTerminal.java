/*
 * Stand-in for the NETS card payment terminal that the kiosk drives over a serial cable
 * (HysNetsPayActivity). It sits at the other end of the stand-in serial port PATH and speaks the
 * terminal's side of the frame protocol: each request frame (STX, 2-byte length, body, ETX, LRC)
 * with a good LRC is answered with ACK and then an approval frame (response code "00") that echoes
 * the request's ECR reference and function code; a frame with a bad LRC gets NACK. Each answer is
 * handed over as its own chunk, a moment apart, the way the terminal sends them.
 */
package hardware.nets;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

public class NetsTerminal {
    /** The device path under which the stand-in serial port connects to this terminal. */
    public static final String PATH = "/dev/ttyNETS";

    private static final int STX = 0x02;
    private static final int ETX = 0x03;
    private static final int ACK = 0x06;
    private static final int NACK = 0x15;
    private static final long ACK_DELAY_MS = 100;
    private static final long ANSWER_DELAY_MS = 1500;

    private static class Chunk {
        final byte[] data;
        final long readyAt;
        int pos;

        Chunk(byte[] data, long readyAt) {
            this.data = data;
            this.readyAt = readyAt;
        }
    }

    private final LinkedList<Chunk> toHost = new LinkedList<>();
    private final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();

    private final InputStream input = new InputStream() {
        @Override
        public int available() {
            synchronized (toHost) {
                Chunk c = toHost.peek();
                return c == null || c.readyAt > System.currentTimeMillis() ? 0 : c.data.length - c.pos;
            }
        }

        @Override
        public int read() {
            byte[] one = new byte[1];
            return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            synchronized (toHost) {
                Chunk c = toHost.peek();
                if (c == null || c.readyAt > System.currentTimeMillis()) {
                    return 0;
                }
                int n = Math.min(len, c.data.length - c.pos);
                System.arraycopy(c.data, c.pos, b, off, n);
                c.pos += n;
                if (c.pos == c.data.length) {
                    toHost.poll();
                }
                return n;
            }
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) {
            receive(new byte[]{(byte) b});
        }

        @Override
        public void write(byte[] b, int off, int len) {
            byte[] part = new byte[len];
            System.arraycopy(b, off, part, 0, len);
            receive(part);
        }
    };

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    private synchronized void receive(byte[] bytes) {
        fromHost.write(bytes, 0, bytes.length);
        byte[] buf = fromHost.toByteArray();
        int start = 0;
        while (start < buf.length) {
            int b = buf[start] & 0xFF;
            if (b != STX) {
                // ACK / NACK from the kiosk, or noise between frames.
                start++;
                continue;
            }
            if (buf.length - start < 3) {
                break;
            }
            int bodyLen = bcd(buf[start + 1]) * 100 + bcd(buf[start + 2]);
            int frameLen = 1 + 2 + bodyLen + 1 + 1;
            if (buf.length - start < frameLen) {
                break;
            }
            byte[] frame = new byte[frameLen];
            System.arraycopy(buf, start, frame, 0, frameLen);
            answer(frame, bodyLen);
            start += frameLen;
        }
        fromHost.reset();
        fromHost.write(buf, start, buf.length - start);
    }

    private void answer(byte[] frame, int bodyLen) {
        long now = System.currentTimeMillis();
        int lrc = lrc(frame, 1, frame.length - 1);
        boolean good = (frame[frame.length - 2] & 0xFF) == ETX && (frame[frame.length - 1] & 0xFF) == lrc && bodyLen >= 14;
        if (!good) {
            queue(new byte[]{NACK}, now + ACK_DELAY_MS);
            return;
        }
        queue(new byte[]{ACK}, now + ACK_DELAY_MS);
        // Approval: ECR reference (12 bytes) and function code (2 bytes) echoed, response code
        // "00", a reserved "0", then a field separator.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(frame, 3, 14);
        body.write('0');
        body.write('0');
        body.write('0');
        body.write(0x1C);
        byte[] b = body.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STX);
        out.write(toBcd(b.length / 100));
        out.write(toBcd(b.length % 100));
        out.write(b, 0, b.length);
        out.write(ETX);
        byte[] withoutLrc = out.toByteArray();
        out.write(lrc(withoutLrc, 1, withoutLrc.length));
        queue(out.toByteArray(), now + ANSWER_DELAY_MS);
    }

    private void queue(byte[] data, long readyAt) {
        synchronized (toHost) {
            toHost.add(new Chunk(data, readyAt));
        }
    }

    /** XOR of bytes [from, to): the length, body and ETX of a frame. */
    private static int lrc(byte[] bytes, int from, int to) {
        int v = 0;
        for (int i = from; i < to; i++) {
            v ^= bytes[i];
        }
        return v & 0xFF;
    }

    private static int bcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    private static int toBcd(int v) {
        return ((v / 10) << 4) | (v % 10);
    }
}
