// Stand-in (stubs/) for the Minecraft client: the game is not served here.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public ClientPacketListener connection;
    /** The chat the game shows. */
    public final List<String> chat = new ArrayList<>();
    private final TextureManager textureManager = new TextureManager();

    public static Minecraft getInstance() { return INSTANCE; }

    public ClientPacketListener getConnection() { return connection; }

    public TextureManager getTextureManager() { return textureManager; }

    /** Runs the task as the game's one main thread: one task at a time. */
    public synchronized void execute(Runnable task) { task.run(); }
}
