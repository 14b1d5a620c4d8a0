/*
 * Four static concurrent maps keyed by player UUID hold skin bytes, skin model, cape bytes and a
 * cape GIF flag, and the class cannot be instantiated. The setters and removers keep each pair in
 * step, so skin and model, or cape and flag, are written or cleared together. getAllPlayers unions
 * the skin and cape key sets into a fresh set, so a player with only a cape is still listed.
 */
package com.example.skinss.data;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Server-side store of every player's uploaded skin and cape, kept in memory.
 */
public final class PlayerSkinData {

    private static final Map<UUID, byte[] > skins      = new ConcurrentHashMap<>();
    private static final Map<UUID, String > skinModels = new ConcurrentHashMap<>();
    private static final Map<UUID, byte[] > capes      = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> capeGifs   = new ConcurrentHashMap<>();

    private PlayerSkinData() {}

    public static Set<UUID> getAllPlayers() {
        Set<UUID> players = new HashSet<>(skins.keySet());
        players.addAll(capes.keySet());
        return players;
    }

    public static byte[] getSkin(UUID uuid) { return skins.get(uuid); }
    public static byte[] getCape(UUID uuid) { return capes.get(uuid); }
    public static String getSkinModel(UUID uuid) { return skinModels.get(uuid); }
    public static boolean isCapeGif(UUID uuid) { return capeGifs.getOrDefault(uuid, false); }

    public static void setSkin(UUID uuid, byte[] data, String model) {
        skins.put(uuid, data);
        // A null model clears any earlier one, so getSkinModel then gives null rather than a stale
        // model.
        if (model != null) skinModels.put(uuid, model);
        else skinModels.remove(uuid);
    }

    public static void setCape(UUID uuid, byte[] data, boolean isGif) {
        capes.put(uuid, data);
        capeGifs.put(uuid, isGif);
    }

    public static void removeSkin(UUID uuid) {
        skins.remove(uuid);
        skinModels.remove(uuid);
    }

    public static void removeCape(UUID uuid) {
        capes.remove(uuid);
        capeGifs.remove(uuid);
    }
}
