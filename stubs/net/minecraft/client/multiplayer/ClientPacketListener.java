// Stand-in (stubs/) for Minecraft's client connection, joined to its player on the stand-in server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    public final ServerPlayer serverPlayer;
    /** The tab list. */
    public final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public ClientPacketListener(ServerPlayer serverPlayer) { this.serverPlayer = serverPlayer; }
}
