// Stand-in (stubs/) for Forge's PacketDistributor.
package net.minecraftforge.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.List;
import java.util.function.Function;

public class PacketDistributor<T> {
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(none -> null);
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(none -> MinecraftServer.PLAYERS);

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    /**
     * Resolves the receiving players at once, whereas Forge's target holds a consumer that sends
     * the packet.
     */
    public PacketTarget with(T argument) { return new PacketTarget(players.apply(argument)); }

    public PacketTarget noArg() { return with(null); }

    /** The players a packet goes to, or null for the server. */
    public record PacketTarget(List<ServerPlayer> players) {}
}
