// Stand-in (stubs/) for Minecraft's Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class Player {
    private final GameProfile profile;

    public Player(GameProfile profile) { this.profile = profile; }

    public GameProfile getGameProfile() { return profile; }

    public UUID getUUID() { return profile.getId(); }
}
