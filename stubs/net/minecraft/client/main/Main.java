// Stand-in (stubs/) for the game's main class: loads the mod, logs one player in to the stand-in server and reads chat lines from standard input.
package net.minecraft.client.main;

import com.example.skinss.SkinssMod;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Main {
    public static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();

    /**
     * The game's Main parses launch options and opens the client; this one logs one offline player
     * in, then runs each input line as chat and prints the chat and tab-list skins after it.
     */
    public static void main(String[] args) throws IOException {
        start("Player");
        Minecraft mc = Minecraft.getInstance();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String typed = line;
            mc.execute(() -> {
                chat(typed);
                mc.chat.forEach(System.out::println);
                mc.chat.clear();
                for (PlayerInfo info : mc.getConnection().players.values()) {
                    PlayerSkin skin = info.getSkin();
                    System.out.println("[tab] " + info.getProfile().getName() + ": texture=" + skin.texture()
                            + " cape=" + skin.capeTexture() + " model=" + skin.model());
                }
            });
        }
    }

    /** Loads the mod and logs the player in, as the game does. */
    public static void start(String name) {
        new SkinssMod(new FMLJavaModLoadingContext());
        RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(COMMANDS));
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer serverPlayer = new ServerPlayer(profile);
        Minecraft mc = Minecraft.getInstance();
        mc.player = new Player(profile);
        mc.connection = new ClientPacketListener(serverPlayer);
        MinecraftServer.login(serverPlayer);
        ClientPlayerNetworkEvent.LoggingIn.BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** One line typed into the chat: a command, a command ending in a Tab to list what may follow, or a message. */
    public static void chat(String line) {
        Minecraft mc = Minecraft.getInstance();
        // A trailing tab stands in for the chat screen's Tab key; the game shows suggestions in a
        // popup, not in chat.
        if (line.startsWith("/") && line.endsWith("\t")) {
            String typed = line.substring(1, line.length() - 1);
            mc.chat.add("Suggestions: " + String.join(" ", COMMANDS.getCompletionSuggestions(typed, new CommandSourceStack())));
        } else if (line.startsWith("/")) {
            try {
                COMMANDS.execute(line.substring(1), new CommandSourceStack());
            } catch (IllegalArgumentException e) {
                mc.chat.add(e.getMessage());
            }
        } else {
            mc.chat.add("<" + mc.player.getGameProfile().getName() + "> " + line);
        }
    }
}
