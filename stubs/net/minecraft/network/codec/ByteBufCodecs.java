// Stand-in (stubs/) for Minecraft's ByteBufCodecs, writing to a Netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, text) -> {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Int length prefix with no cap; Minecraft's uses a VarInt and caps at 32767 characters.
        buf.writeInt(bytes.length).writeBytes(bytes);
    }, buf -> buf.readCharSequence(buf.readInt(), StandardCharsets.UTF_8).toString());

    static StreamCodec<ByteBuf, byte[]> byteArray(int max) {
        return StreamCodec.of((buf, bytes) -> buf.writeInt(checkLength(bytes.length, max)).writeBytes(bytes), buf -> {
            byte[] bytes = new byte[checkLength(buf.readInt(), max)];
            buf.readBytes(bytes);
            return bytes;
        });
    }

    private static int checkLength(int length, int max) {
        if (length > max) throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + max);
        return length;
    }
}
