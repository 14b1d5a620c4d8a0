// Stand-in (stubs/) for Forge's SimpleChannel: each packet is encoded by its codec and decoded on the other side.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.simple.SimpleFlow;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class SimpleChannel {
    public final ResourceLocation name;
    public final Map<Class<?>, Message<?>> messages = new HashMap<>();

    SimpleChannel(ResourceLocation name) { this.name = name; }

    public SimpleFlow play() { return new SimpleFlow(this); }

    @SuppressWarnings("unchecked")
    public <M> void send(M packet, PacketDistributor.PacketTarget target) {
        Message<M> message = (Message<M>) messages.get(packet.getClass());
        boolean toServer = target.players() == null;
        if (message == null || message.serverbound() != toServer) {
            throw new IllegalArgumentException(packet.getClass().getSimpleName() + " is not registered " + (toServer ? "serverbound" : "clientbound"));
        }
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (toServer) {
            // The handler runs at once inside send, with the client's server player as sender;
            // Forge instead sends the bytes over the connection and handles them later on the
            // receiving side.
            message.receive(encode(message, packet), connection.serverPlayer);
            return;
        }
        for (ServerPlayer player : target.players()) {
            RegistryFriendlyByteBuf buf = encode(message, packet);
            if (connection != null && player == connection.serverPlayer) {
                message.receive(buf, null);
            } else {
                player.received.add(buf);
            }
        }
    }

    private static <M> RegistryFriendlyByteBuf encode(Message<M> message, M packet) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        message.codec().encode(buf, packet);
        return buf;
    }

    public record Message<M>(StreamCodec<RegistryFriendlyByteBuf, M> codec,
                             BiConsumer<M, CustomPayloadEvent.Context> handler, boolean serverbound) {
        /** The receiving side: decodes the packet and hands it to its handler. */
        void receive(RegistryFriendlyByteBuf buf, ServerPlayer sender) {
            handler.accept(codec.decode(buf), new CustomPayloadEvent.Context(sender));
        }
    }
}
