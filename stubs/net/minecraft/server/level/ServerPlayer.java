// Stand-in (stubs/) for Minecraft's ServerPlayer. One with no client in this process keeps the packets it is sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerPlayer extends Player {
    public final List<RegistryFriendlyByteBuf> received = new CopyOnWriteArrayList<>();

    public ServerPlayer(GameProfile profile) { super(profile); }
}
