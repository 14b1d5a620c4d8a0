package com.example.skinss;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;

public class SkinssCommand {
    
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // string() takes a bare word or a quoted string, so file names containing spaces have to
        // be quoted.
        event.getDispatcher().register(Commands.literal("skinss")
                .then(Commands.literal("skin")
                        .then(Commands.literal("classic")
                                .then(Commands.argument("file", StringArgumentType.string())
                                        .suggests((ctx, b) -> {
                                            // Suggestions come from a fresh directory listing on
                                            // each request, so newly added files appear without a
                                            // restart.
                                            for (File f : SkinssClient.getSkinFiles()) b.suggest(f.getName());
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> applySkin(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "file"),
                                                "classic"
                                        ))))
                        .then(Commands.literal("slim")
                                .then(Commands.argument("file", StringArgumentType.string())
                                        .suggests((ctx, b) -> {
                                            for (File f : SkinssClient.getSkinFiles()) b.suggest(f.getName());
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> applySkin(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "file"),
                                                "slim"
                                        )))))
                .then(Commands.literal("cape")
                        .then(Commands.argument("file", StringArgumentType.string())
                                .suggests((ctx, b) -> {
                                    // Cape suggestions list both .png and .gif files.
                                    for (File f : SkinssClient.getCapeFiles()) b.suggest(f.getName());
                                    return b.buildFuture();
                                })
                                .executes(ctx -> applyCape(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "file")
                                ))))
                .then(Commands.literal("remove")
                        .then(Commands.literal("skin")
                                .executes(ctx -> {
                                    // The config is cleared first, so the removal persists even
                                    // with no player loaded, when removeMySkin returns early.
                                    SkinssConfig.getInstance().removeSkin();
                                    SkinssClient.removeMySkin();
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("Skin removed!"),
                                            false);
                                    return 1;
                                }))
                        .then(Commands.literal("cape")
                                .executes(ctx -> {
                                    // Same order as skin removal: the saved cape is cleared before
                                    // the in-memory cape and its animation are dropped.
                                    SkinssConfig.getInstance().removeCape();
                                    SkinssClient.removeMyCape();
                                    ctx.getSource().sendSuccess(
                                            () -> Component.literal("Cape removed!"),
                                            false);
                                    return 1;
                                }))));
    }
    
    /**
     * Returns 0 only for a missing file. With no player present the selection is still saved and 1
     * is returned, but nothing is applied and no message is sent.
     */
    private static int applySkin(CommandSourceStack src, String filename, String modelType) {
        File file = new File(SkinssMod.SKIN_DIR, filename);
        if (!file.exists()) {
            src.sendFailure(Component.literal("File not found: " + filename));
            return 0;
        }
        // The config keeps "classic"/"slim" while SkinssClient expects "slim"/"default"; this maps
        // one onto the other.
        String model = modelType.equals("slim") ? "slim" : "default";
        SkinssConfig.getInstance().setSkin(filename, modelType);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            SkinssClient.applySkinFromFile(file, mc.player.getUUID(), model);
            src.sendSuccess(() -> Component.literal("Skin set: " + filename + " (" + modelType + ")"), false);
        }
        return 1;
    }
    
    private static int applyCape(CommandSourceStack src, String filename) {
        File file = new File(SkinssMod.CAPE_DIR, filename);
        if (!file.exists()) {
            src.sendFailure(Component.literal("File not found: " + filename));
            return 0;
        }
        // Saving before applying keeps the file as the selection for the next login even if it
        // fails to decode now.
        SkinssConfig.getInstance().setCape(filename);
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            SkinssClient.applyCapeFromFile(file, mc.player.getUUID());
            src.sendSuccess(() -> Component.literal("Cape set: " + filename), false);
        }
        return 1;
    }
}
