/*
 * Mod entry point that creates the skinss config folders when constructed, sets up the custom
 * packet channel, and hooks player login so the server can resend stored textures. It runs the
 * client-only setup only on the client side.
 */
package com.example.skinss;

import com.example.skinss.network.SkinssNetworking;

import java.io.File;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(SkinssMod.MOD_ID)
public class SkinssMod {
    public static final String MOD_ID = "skinss";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static File CONFIG_DIR;
    public static File SKIN_DIR;
    public static File CAPE_DIR;

    public SkinssMod(FMLJavaModLoadingContext context) {
        // 1. Setup directories
        createDirectories();

        // 2. Register networking
        SkinssNetworking.register();
        // The login listener lets a newly joined player receive every texture already stored on
        // the server.
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(SkinssNetworking::onPlayerLogin);

        // 3. Register client-only listeners
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> SkinssClient::initClient);

        LOGGER.info("Skinss Forge 1.21.8 loaded");
    }

    private static void createDirectories() {
        // Calling mkdirs on each subfolder also creates the parent skinss folder, so CONFIG_DIR
        // itself needs no separate call.
        CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("skinss").toFile();
        SKIN_DIR = new File(CONFIG_DIR, "skin");
        CAPE_DIR = new File(CONFIG_DIR, "cape");
        if (!SKIN_DIR.exists()) SKIN_DIR.mkdirs();
        if (!CAPE_DIR.exists()) CAPE_DIR.mkdirs();
    }
}
