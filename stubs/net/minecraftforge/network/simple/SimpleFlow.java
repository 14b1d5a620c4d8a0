// Stand-in (stubs/) for Forge's SimpleFlow: registers each packet with its codec, direction and handler.
package net.minecraftforge.network.simple;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.SimpleChannel;

import java.util.function.BiConsumer;

public class SimpleFlow {
    private final SimpleChannel channel;
    private boolean serverbound;

    public SimpleFlow(SimpleChannel channel) { this.channel = channel; }

    public SimpleFlow serverbound() {
        serverbound = true;
        return this;
    }

    public SimpleFlow clientbound() {
        serverbound = false;
        return this;
    }

    public <M> SimpleFlow addMain(Class<M> type, StreamCodec<RegistryFriendlyByteBuf, M> codec,
                                  BiConsumer<M, CustomPayloadEvent.Context> handler) {
        channel.messages.put(type, new SimpleChannel.Message<>(codec, handler, serverbound));
        return this;
    }

    public SimpleChannel build() { return channel; }
}
