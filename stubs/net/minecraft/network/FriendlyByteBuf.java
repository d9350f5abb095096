// Stand-in for Minecraft's FriendlyByteBuf: packet fields written to and read from netty's ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Wraps netty's ByteBuf without extending it, unlike Minecraft's FriendlyByteBuf, which is itself
 * a ByteBuf; so only the methods written here exist, writeInt and readInt among them.
 */
public class FriendlyByteBuf {
    private static final int MAX_TEXT_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
    }

    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    /** UTF-8 text behind its byte count; a character takes at most 3 bytes. */
    public void m_130072_(String text, int maxLength) {
        checkLength(text, maxLength);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
    }

    public String m_130136_(int maxLength) {
        int byteCount = m_130242_();
        if (byteCount < 0 || byteCount > maxLength * 3) {
            throw new IllegalArgumentException("Invalid string byte count " + byteCount + ", max " + maxLength * 3);
        }
        String text = source.readCharSequence(byteCount, StandardCharsets.UTF_8).toString();
        checkLength(text, maxLength);
        return text;
    }

    private static void checkLength(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException(
                "String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
    }

    public void m_130085_(ResourceLocation id) {
        m_130072_(id.toString(), MAX_TEXT_LENGTH);
    }

    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130136_(MAX_TEXT_LENGTH));
    }

    /** Seven bits a byte, low bits first, the high bit set while more bytes follow. */
    public void m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte part = source.readByte();
            value |= (part & 0x7F) << shift;
            if ((part & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    public void writeInt(int value) {
        source.writeInt(value);
    }

    public int readInt() {
        return source.readInt();
    }
}
