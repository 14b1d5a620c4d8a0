/*
 * Defines the skinss packet channel and the four packet types that carry skin and cape images
 * between clients and server. Clients send uploads and removals. The server records them in
 * PlayerSkinData and rebroadcasts each accepted change to every connected player, whose client
 * handlers pass it to SkinssClient. On login the server replays everything it holds to just the
 * new player, so a late joiner sees the same textures as everyone else.
 */
package com.example.skinss.network;

import com.example.skinss.SkinssClient;
import com.example.skinss.data.PlayerSkinData;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

/**
 * Forge 1.21.8 custom networking using SimpleChannel + ChannelBuilder.
 */
public final class SkinssNetworking {

    /**
     * Client and server must report exactly this number or the channel refuses the connection, so
     * any change to a codec layout below needs a new value.
     */
    private static final int PROTOCOL_VERSION = 1;
    // Largest texture the server stores and sends on to every player
    private static final int MAX_UPLOAD_BYTES = 1024 * 1024;

    public static final SimpleChannel CHANNEL = ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath("skinss", "main"))
            .networkProtocolVersion(PROTOCOL_VERSION)
            .acceptedVersions(Channel.VersionTest.exact(PROTOCOL_VERSION))
            .simpleChannel()
            .play()
            .serverbound()
            .addMain(UploadTextureC2S.class, UploadTextureC2S.STREAM_CODEC, SkinssNetworking::handleUpload)
            .addMain(RemoveTextureC2S.class, RemoveTextureC2S.STREAM_CODEC, SkinssNetworking::handleRemove)
            .clientbound()
            .addMain(SyncTextureS2C.class, SyncTextureS2C.STREAM_CODEC, SkinssNetworking::handleSync)
            .addMain(SyncRemoveS2C.class, SyncRemoveS2C.STREAM_CODEC, SkinssNetworking::handleSyncRemove)
            .build();

    private SkinssNetworking() {}

    /**
     * Calling this makes the class load, which runs the CHANNEL initialiser; the body itself does
     * nothing.
     */
    public static void register() {
        // The CHANNEL static field initialization handles registration automatically
    }

    // ── Server: resend all data to player on login ────────────────────────────

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent e) {
        Player player = e.getEntity();
        // Only a ServerPlayer can be addressed through PacketDistributor.PLAYER, so any other
        // entity is skipped.
        if (!(player instanceof ServerPlayer sp)) return;

        for (UUID uuid : PlayerSkinData.getAllPlayers()) {
            byte[] skin = PlayerSkinData.getSkin(uuid);
            byte[] cape = PlayerSkinData.getCape(uuid);

            if (skin != null) {
                // A stored skin without a model falls back to "default". Capes carry "-" as their
                // model, and skins are always sent with isGif false.
                String model = PlayerSkinData.getSkinModel(uuid) != null
                        ? PlayerSkinData.getSkinModel(uuid) : "default";
                CHANNEL.send(new SyncTextureS2C(uuid, "skin", model, false, skin),
                        PacketDistributor.PLAYER.with(sp));
            }
            if (cape != null) {
                CHANNEL.send(new SyncTextureS2C(uuid, "cape", "-", PlayerSkinData.isCapeGif(uuid), cape),
                        PacketDistributor.PLAYER.with(sp));
            }
        }
    }

    // ── Server handlers ───────────────────────────────────────────────────────

    private static void handleUpload(UploadTextureC2S msg, CustomPayloadEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        if (player == null) return;
        UUID uuid = player.getUUID();
        // The size check comes before any storage, so an oversized upload changes nothing and no
        // one is notified.
        if (msg.data().length > MAX_UPLOAD_BYTES) return;

        if ("skin".equals(msg.type())) {
            PlayerSkinData.setSkin(uuid, msg.data(), msg.model());
        } else if ("cape".equals(msg.type())) {
            PlayerSkinData.setCape(uuid, msg.data(), msg.isGif());
        } else {
            // For an unknown type nothing is stored, so nothing is broadcast either.
            return;
        }

        // ALL includes the uploader, so its own client gets the same sync as everyone else, with
        // model and isGif echoed exactly as received.
        CHANNEL.send(new SyncTextureS2C(uuid, msg.type(), msg.model(), msg.isGif(), msg.data()),
                PacketDistributor.ALL.noArg());
    }

    private static void handleRemove(RemoveTextureC2S msg, CustomPayloadEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        if (player == null) return;
        UUID uuid = player.getUUID();

        if ("skin".equals(msg.type())) PlayerSkinData.removeSkin(uuid);
        else if ("cape".equals(msg.type())) PlayerSkinData.removeCape(uuid);
        else return;

        // Removal is broadcast only after a known type was removed, telling every client to drop
        // that texture for this uuid.
        CHANNEL.send(new SyncRemoveS2C(uuid, msg.type()), PacketDistributor.ALL.noArg());
    }

    // ── Client handlers ───────────────────────────────────────────────────────

    private static void handleSync(SyncTextureS2C msg, CustomPayloadEvent.Context ctx) {
        // Client side: the whole packet, raw image bytes included, is handed to SkinssClient
        // unchanged.
        SkinssClient.applyFromServer(msg);
    }

    private static void handleSyncRemove(SyncRemoveS2C msg, CustomPayloadEvent.Context ctx) {
        SkinssClient.removePlayerTexture(msg.playerUuid(), msg.type());
    }

    // ── Packet records ────────────────────────────────────────────────────────

    public record UploadTextureC2S(String type, String model, boolean isGif, byte[] data) {

        /**
         * Field order here is the wire order. The data array is capped at 8 MiB when read, and a
         * longer array fails to decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, UploadTextureC2S> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, UploadTextureC2S::type,
                        ByteBufCodecs.STRING_UTF8, UploadTextureC2S::model,
                        ByteBufCodecs.BOOL, UploadTextureC2S::isGif,
                        ByteBufCodecs.byteArray(8 * 1024 * 1024), UploadTextureC2S::data,
                        UploadTextureC2S::new
                );
    }

    public record RemoveTextureC2S(String type) {

        public static final StreamCodec<RegistryFriendlyByteBuf, RemoveTextureC2S> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, RemoveTextureC2S::type,
                        RemoveTextureC2S::new
                );
    }

    public record SyncTextureS2C(
            UUID playerUuid, String type, String model, boolean isGif, byte[] data
    ) {
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncTextureS2C> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, s -> s.playerUuid().toString(),
                        ByteBufCodecs.STRING_UTF8, SyncTextureS2C::type,
                        ByteBufCodecs.STRING_UTF8, SyncTextureS2C::model,
                        ByteBufCodecs.BOOL, SyncTextureS2C::isGif,
                        ByteBufCodecs.byteArray(8 * 1024 * 1024), SyncTextureS2C::data,
                        (uuidStr, type, model, isGif, data) ->
                                new SyncTextureS2C(UUID.fromString(uuidStr), type, model, isGif, data)
                );
    }

    /**
     * Tells clients to drop one texture type for one player, with the UUID encoded as text as in
     * SyncTextureS2C.
     */
    public record SyncRemoveS2C(UUID playerUuid, String type) {

        public static final StreamCodec<RegistryFriendlyByteBuf, SyncRemoveS2C> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, s -> s.playerUuid().toString(),
                        ByteBufCodecs.STRING_UTF8, SyncRemoveS2C::type,
                        (uuidStr, type) -> new SyncRemoveS2C(UUID.fromString(uuidStr), type)
                );
    }
}
