/*
 * Client-side store and loader for per-player skin and cape overrides, keyed by player UUID. Local
 * files chosen through the config or commands become registered textures, are recorded in the
 * shared concurrent maps and are uploaded to the server when a connection exists. Textures the
 * server syncs for other players arrive through applyFromServer and land in the same maps.
 * overrideSkin and getCapeTexture read those maps to build the PlayerSkin shown, polling animated
 * capes for their current frame on each lookup, and a login triggers a delayed reapply of the
 * saved selection on the client thread.
 */
package com.example.skinss;

import com.example.skinss.network.SkinssNetworking;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

public final class SkinssClient {
    
    /**
     * Registered skin texture id per player.
     */
    public static final Map<UUID, ResourceLocation> playerSkins   = new ConcurrentHashMap<>();
    /**
     * Static cape texture per player. For an animated cape it holds the first frame, which
     * getCapeTexture falls back to when the cape has only one frame.
     */
    public static final Map<UUID, ResourceLocation> playerCapes   = new ConcurrentHashMap<>();
    /**
     * Holds "slim" or "default"; it only takes effect when a skin or cape override also exists
     * (see overrideSkin).
     */
    public static final Map<UUID, String          > playerModels  = new ConcurrentHashMap<>();
    /**
     * Live animated capes; every path that replaces or removes an entry disposes the old one so
     * its frame textures are released.
     */
    public static final Map<UUID, AnimatedCape    > animatedCapes = new ConcurrentHashMap<>();
    
    private SkinssClient() {}
    
    /**
     * Hooks the login listener and the client command registration onto their event buses; needs
     * to run once during client setup.
     */
    public static void initClient() {
        ClientPlayerNetworkEvent.LoggingIn.BUS.addListener(SkinssClient::onLoggingIn);
        RegisterClientCommandsEvent.BUS.addListener(SkinssCommand::onRegisterClientCommands);
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn e) {
        SkinssMod.LOGGER.info("[SKINSS DEBUG] onLoggingIn fired");
        // Wait briefly after login before applying saved textures on the main thread
        new Thread(() -> {
            try { Thread.sleep(1200L); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
            Minecraft.getInstance().execute(SkinssClient::applySavedTextures);
        }, "skinss-apply").start();
    }
    
    public static void applySavedTextures() {
        SkinssConfig cfg = SkinssConfig.getInstance();
        Minecraft mc = Minecraft.getInstance();
        // The player can be absent again if the world was left during the wait; nothing is applied
        // then.
        if (mc.player == null) {
            SkinssMod.LOGGER.info("[SKINSS DEBUG] applySavedTextures: mc.player is null, abort");
            return;
        }
        UUID myUuid = mc.player.getUUID();
        SkinssMod.LOGGER.info("[SKINSS DEBUG] applySavedTextures for uuid={} hasSkin={} hasCape={}",
                myUuid, cfg.hasSkin(), cfg.hasCape());
        if (cfg.hasSkin()) {
            File skinFile = new File(SkinssMod.SKIN_DIR, cfg.selectedSkin);
            // The config's model is either "slim" or anything else, which maps to "default".
            if (skinFile.exists()) applySkinFromFile(skinFile, myUuid, cfg.isSlim() ? "slim" : "default");
            else SkinssMod.LOGGER.warn("[SKINSS DEBUG] skin file does not exist: {}", skinFile.getAbsolutePath());
        }
        if (cfg.hasCape()) {
            File capeFile = new File(SkinssMod.CAPE_DIR, cfg.selectedCape);
            if (capeFile.exists()) applyCapeFromFile(capeFile, myUuid);
            else SkinssMod.LOGGER.warn("[SKINSS DEBUG] cape file does not exist: {}", capeFile.getAbsolutePath());
        }
    }
    
    public static void applySkinFromFile(File file, UUID uuid, String model) {
        // Registration and recording happen before the upload, so the local view updates even with
        // no connection or a failed byte read.
        ResourceLocation tex = loadAndRegisterTexture(file, "skin", uuid);
        if (tex == null) {
            SkinssMod.LOGGER.warn("[SKINSS DEBUG] applySkinFromFile: loadAndRegisterTexture returned null for {}", file.getName());
            return;
        }
        playerSkins.put(uuid, tex);
        // Any value other than "slim", ignoring case, is stored as "default".
        playerModels.put(uuid, "slim".equalsIgnoreCase(model) ? "slim" : "default");
        SkinssMod.LOGGER.info("[SKINSS DEBUG] Skin registered: uuid={} tex={}", uuid, tex);
        byte[] data = readFileBytes(file);
        // Sends the raw file bytes rather than the decoded image; the false flag marks them as not
        // a GIF.
        if (data != null && canSendToServer()) {
            SkinssNetworking.CHANNEL.send(
                new SkinssNetworking.UploadTextureC2S("skin", playerModels.get(uuid), false, data),
                PacketDistributor.SERVER.noArg());
        }
    }
    
    public static void applyCapeFromFile(File file, UUID uuid) {
        // The choice rests on the extension alone: "cape.GIF" takes the animated path, and every
        // other name is loaded as a single static image.
        String name = file.getName().toLowerCase();
        if (name.endsWith(".gif")) applyAnimatedCape(file, uuid);
        else applyStaticCape(file, uuid);
    }
    
    private static void applyStaticCape(File file, UUID uuid) {
        // Disposing the previous animated cape first stops getCapeTexture from returning its
        // frames in place of the new static one.
        AnimatedCape old = animatedCapes.remove(uuid);
        if (old != null) old.dispose();
        ResourceLocation tex = loadAndRegisterTexture(file, "cape", uuid);
        if (tex == null) {
            SkinssMod.LOGGER.warn("[SKINSS DEBUG] applyStaticCape: loadAndRegisterTexture returned null for {}", file.getName());
            return;
        }
        playerCapes.put(uuid, tex);
        SkinssMod.LOGGER.info("[SKINSS DEBUG] Cape registered: uuid={} tex={} mapSize={}",
                uuid, tex, playerCapes.size());
        byte[] data = readFileBytes(file);
        if (data != null && canSendToServer()) {
            SkinssNetworking.CHANNEL.send(
                new SkinssNetworking.UploadTextureC2S("cape", "-", false, data),
                PacketDistributor.SERVER.noArg());
        }
    }
    
    private static void applyAnimatedCape(File file, UUID uuid) {
        AnimatedCape old = animatedCapes.remove(uuid);
        if (old != null) old.dispose();
        
        AnimatedCape anim = new AnimatedCape(uuid);
        if (anim.loadFromFile(file)) {
            animatedCapes.put(uuid, anim);
            ResourceLocation first = anim.getCurrentFrame();
            // Seeds playerCapes with the first frame so a single-frame GIF, which isAnimated
            // reports as static, still shows.
            if (first != null) playerCapes.put(uuid, first);
            SkinssMod.LOGGER.info("[SKINSS DEBUG] Animated cape registered: uuid={} firstFrame={}",
                    uuid, first);
            byte[] data = readFileBytes(file);
            if (data != null && canSendToServer()) {
                SkinssNetworking.CHANNEL.send(
                    new SkinssNetworking.UploadTextureC2S("cape", "-", true, data),
                    PacketDistributor.SERVER.noArg());
            }
        } else {
            SkinssMod.LOGGER.warn("[SKINSS DEBUG] applyAnimatedCape: loadFromFile failed for {}", file.getName());
        }
    }
    
    /**
     * Animated capes with two or more frames are polled, which also advances their frame clock;
     * otherwise the static entry is returned, possibly null.
     */
    public static ResourceLocation getCapeTexture(UUID uuid) {
        AnimatedCape anim = animatedCapes.get(uuid);
        if (anim != null && anim.isAnimated()) {
            return anim.getCurrentFrame();
        }
        return playerCapes.get(uuid);
    }
    
    public static PlayerSkin overrideSkin(UUID uuid, PlayerSkin base) {
        ResourceLocation skinOverride = playerSkins.get(uuid);
        ResourceLocation capeOverride = getCapeTexture(uuid);
        String modelOverride = playerModels.get(uuid);
        
        // A model override alone changes nothing. Example: if a synced skin stores "slim" but its
        // bytes fail to decode, and there is no cape override, base comes back unchanged.
        if (skinOverride == null && capeOverride == null) return base;
        
        ResourceLocation texture = skinOverride != null ? skinOverride : base.texture();
        ResourceLocation cape = capeOverride != null ? capeOverride : base.capeTexture();
        
        PlayerSkin.Model model = base.model();
        if (modelOverride != null) {
            model = "slim".equalsIgnoreCase(modelOverride) ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE;
        }
        
        // The texture URL, elytra texture and secure flag always come from base.
        return new PlayerSkin(texture, base.textureUrl(), cape, base.elytraTexture(), model, base.secure());
    }
    
    public static void applyFromServer(SkinssNetworking.SyncTextureS2C msg) {
        // Runs through execute on the client thread, so texture registration and map updates
        // happen there whichever thread delivered the message.
        Minecraft.getInstance().execute(() -> {
            if ("skin".equals(msg.type())) {
                // The model is stored before decoding, so it stays recorded even if the skin bytes
                // fail to load.
                playerModels.put(msg.playerUuid(), "slim".equalsIgnoreCase(msg.model()) ? "slim" : "default");
                loadTextureFromBytes(msg.data(), msg.playerUuid(), "skin");
            } else if ("cape".equals(msg.type())) {
                // Any earlier animated cape for this player is dropped before the new one loads,
                // whether or not the new cape is a GIF.
                AnimatedCape old = animatedCapes.remove(msg.playerUuid());
                if (old != null) old.dispose();
                
                if (msg.isGif()) {
                    AnimatedCape anim = new AnimatedCape(msg.playerUuid());
                    if (anim.loadFromBytes(msg.data())) {
                        animatedCapes.put(msg.playerUuid(), anim);
                        ResourceLocation first = anim.getCurrentFrame();
                        if (first != null) playerCapes.put(msg.playerUuid(), first);
                    } else {
                        // GIF bytes that yield no frames are retried as a single static image.
                        loadTextureFromBytes(msg.data(), msg.playerUuid(), "cape");
                    }
                } else {
                    loadTextureFromBytes(msg.data(), msg.playerUuid(), "cape");
                }
            }
        });
    }
    
    /**
     * Type values other than "skin" and "cape" are ignored.
     */
    public static void removePlayerTexture(UUID uuid, String type) {
        if ("skin".equals(type)) {
            playerSkins.remove(uuid); playerModels.remove(uuid);
        } else if ("cape".equals(type)) {
            playerCapes.remove(uuid);
            AnimatedCape anim = animatedCapes.remove(uuid);
            if (anim != null) anim.dispose();
        }
    }
    
    /**
     * Clears the local override and tells the server if connected; SkinssCommand clears the saved
     * selection separately.
     */
    public static void removeMySkin() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        UUID uuid = mc.player.getUUID();
        playerSkins.remove(uuid); playerModels.remove(uuid);
        if (canSendToServer()) {
            SkinssNetworking.CHANNEL.send(new SkinssNetworking.RemoveTextureC2S("skin"),
                PacketDistributor.SERVER.noArg());
        }
    }
    
    public static void removeMyCape() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        UUID uuid = mc.player.getUUID();
        playerCapes.remove(uuid);
        AnimatedCape anim = animatedCapes.remove(uuid);
        if (anim != null) anim.dispose();
        if (canSendToServer()) {
            SkinssNetworking.CHANNEL.send(new SkinssNetworking.RemoveTextureC2S("cape"),
                PacketDistributor.SERVER.noArg());
        }
    }
    
    /**
     * The id is skinss:<type>/<uuid without dashes>, e.g. skinss:skin/123e4567e89b..., so every
     * load for the same player and type uses one id. Returns null on any read or decode error.
     */
    private static ResourceLocation loadAndRegisterTexture(File file, String type, UUID uuid) {
        try (InputStream in = new FileInputStream(file)) {
            NativeImage img = NativeImage.read(in);
            DynamicTexture tex = new DynamicTexture(() -> "skinss/" + type, img);
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("skinss",
                    type + "/" + uuid.toString().replace("-", ""));
            Minecraft.getInstance().getTextureManager().register(id, tex);
            return id;
        } catch (Exception e) {
            SkinssMod.LOGGER.error("Failed to load texture " + file.getName(), e);
            return null;
        }
    }
    
    /**
     * Uses the same id scheme as loadAndRegisterTexture and also records the id in the skin or
     * cape map; any other type is registered but not recorded.
     */
    public static ResourceLocation loadTextureFromBytes(byte[] data, UUID uuid, String type) {
        try (InputStream in = new ByteArrayInputStream(data)) {
            NativeImage img = NativeImage.read(in);
            DynamicTexture tex = new DynamicTexture(() -> "skinss/" + type, img);
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("skinss",
                    type + "/" + uuid.toString().replace("-", ""));
            Minecraft.getInstance().getTextureManager().register(id, tex);
            if ("skin".equals(type)) playerSkins.put(uuid, id);
            else if ("cape".equals(type)) playerCapes.put(uuid, id);
            SkinssMod.LOGGER.info("[SKINSS DEBUG] loadTextureFromBytes registered: uuid={} type={} id={}",
                    uuid, type, id);
            return id;
        } catch (Exception e) {
            SkinssMod.LOGGER.error("Failed to load texture from bytes", e);
            return null;
        }
    }
    
    public static byte[] readFileBytes(File file) {
        // Any I/O failure yields null, which the callers treat as a reason to skip the upload.
        try { return Files.readAllBytes(file.toPath()); } catch (Exception e) { return null; }
    }
    
    public static File[] getSkinFiles() {
        if (SkinssMod.SKIN_DIR == null || !SkinssMod.SKIN_DIR.exists()) return new File[0];
        // Keeps only .png names, ignoring case; listFiles returns null on an I/O error, which
        // becomes an empty array.
        File[] files = SkinssMod.SKIN_DIR.listFiles((dir,name)->name.toLowerCase().endsWith(".png"));
        return files != null ? files : new File[0];
    }
    
    public static File[] getCapeFiles() {
        if (SkinssMod.CAPE_DIR == null || !SkinssMod.CAPE_DIR.exists()) return new File[0];
        // Capes accept both static .png files and animated .gif files.
        File[] files = SkinssMod.CAPE_DIR.listFiles((dir,name)->{
            String n = name.toLowerCase();
            return n.endsWith(".png") || n.endsWith(".gif");
        });
        return files != null ? files : new File[0];
    }

    /**
     * Treats any live client connection as able to take uploads; without one, changes stay local.
     */
    private static boolean canSendToServer() {
        return Minecraft.getInstance().getConnection() != null;
    }
}
