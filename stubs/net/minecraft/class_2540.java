// Stand-in for Minecraft's net.minecraft.network.PacketByteBuf (intermediary class_2540): a self-contained growable
// big-endian byte buffer with separate reader and writer positions (no netty). The netty-named readers
// (readBoolean/readFloat/readInt) keep their names as in the real class; the plain-named members are for the
// stand-ins and tests. Reading past the written bytes throws IndexOutOfBoundsException.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    public static final int MAX_STRING_LENGTH = 32767;

    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    // An empty buffer to write into.
    public class_2540() {
        this.data = new byte[64];
    }

    // A buffer holding the given bytes, ready to read.
    public class_2540(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    public int readerIndex() {
        return readerIndex;
    }

    public int writerIndex() {
        return writerIndex;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public boolean isReadable() {
        return readableBytes() > 0;
    }

    // Copy of the bytes not yet read.
    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, readerIndex, writerIndex);
    }

    // ── raw bytes ───────────────────────────────────────────────────────────

    private void ensureWritable(int n) {
        if (writerIndex + n > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
        }
    }

    private void checkReadable(int n) {
        if (readableBytes() < n) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n
                    + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    public class_2540 writeByte(int b) {
        ensureWritable(1);
        data[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        checkReadable(1);
        return data[readerIndex++];
    }

    public class_2540 writeBytes(byte[] bytes) {
        ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public byte[] readBytes(int length) {
        checkReadable(length);
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    // ── primitives ──────────────────────────────────────────────────────────

    // writeBoolean: one byte, 1 or 0.
    public class_2540 method_52964(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    // writeInt: four bytes, big-endian.
    public class_2540 method_53002(int value) {
        ensureWritable(4);
        data[writerIndex++] = (byte) (value >>> 24);
        data[writerIndex++] = (byte) (value >>> 16);
        data[writerIndex++] = (byte) (value >>> 8);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public int readInt() {
        checkReadable(4);
        int v = (data[readerIndex] & 0xFF) << 24 | (data[readerIndex + 1] & 0xFF) << 16
                | (data[readerIndex + 2] & 0xFF) << 8 | (data[readerIndex + 3] & 0xFF);
        readerIndex += 4;
        return v;
    }

    // writeFloat: the IEEE 754 bits as an int.
    public class_2540 method_52941(float value) {
        return method_53002(Float.floatToRawIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    // Seven bits a byte, low group first; the top bit marks that more follow (at most 5 bytes).
    public class_2540 writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            value |= (b & 0x7F) << (i * 7);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    // ── strings ─────────────────────────────────────────────────────────────

    // writeString: VarInt UTF-8 byte length, then the bytes; at most 32767 chars.
    public class_2540 method_10814(String value) {
        if (value.length() > MAX_STRING_LENGTH) {
            // Minecraft throws netty's EncoderException for an over-long string, and
            // DecoderException in readString. This stub throws IllegalStateException, so code that
            // catches those netty types will not catch it here.
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max "
                    + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_STRING_LENGTH * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max "
                    + MAX_STRING_LENGTH * 3 + ")");
        }
        writeVarInt(bytes.length);
        return writeBytes(bytes);
    }

    // readString: the inverse of method_10814.
    public String method_19772() {
        int length = readVarInt();
        if (length < 0 || length > MAX_STRING_LENGTH * 3) {
            throw new IllegalStateException("The received encoded string buffer length is not allowed: " + length);
        }
        // If the length is longer than the bytes left, this stub throws IndexOutOfBoundsException
        // from readBytes. Minecraft checks first and throws DecoderException.
        String s = new String(readBytes(length), StandardCharsets.UTF_8);
        if (s.length() > MAX_STRING_LENGTH) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + s.length() + " > " + MAX_STRING_LENGTH + ")");
        }
        return s;
    }
}
