// Stand-in (stubs/) for the game's server: the players logged in and their login.
package net.minecraft.server;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MinecraftServer {
    public static final List<ServerPlayer> PLAYERS = new CopyOnWriteArrayList<>();

    private MinecraftServer() {}

    /**
     * Fills the client tab list directly, whereas the game sends tab list entries to clients as
     * packets.
     */
    public static void login(ServerPlayer player) {
        PLAYERS.add(player);
        Minecraft.getInstance().getConnection().players.put(player.getUUID(), new PlayerInfo(player.getGameProfile()));
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
}
