/*
 * Drives the mod through the game Main starts: start() loads it and logs one player in once for
 * the class, and tests type chat commands through type(), then check the reply, SkinssClient's
 * texture maps, the saved settings file and the server store PlayerSkinData. Helpers write small
 * PNG and GIF images, log extra players in and read tab-list skins. All tests share one game,
 * player and config folder, so most tests make the choice they check before checking it.
 */
package com.example.skinss;

import static org.junit.jupiter.api.Assertions.*;

import com.example.skinss.data.PlayerSkinData;
import com.example.skinss.network.SkinssNetworking;
import com.example.skinss.network.SkinssNetworking.SyncRemoveS2C;
import com.example.skinss.network.SkinssNetworking.SyncTextureS2C;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs, run as the stand-in game runs them: the mod loaded and one player logged in by Main. */
class GameTest {
    static final Minecraft MC = Minecraft.getInstance();
    static UUID me;

    @BeforeAll
    static void start() {
        // job1 expects exactly one listener on each bus, which holds because this runs once for
        // the whole class.
        Main.start("Player");
        me = MC.player.getUUID();
    }

    static String type(String line) {
        Main.chat(line);
        // The newest chat line is the command's reply only if the command added one; with an empty
        // chat, get(-1) throws IndexOutOfBoundsException.
        return MC.chat.get(MC.chat.size() - 1);
    }

    /**
     * Expected texture id: path skin and UUID 12345678-9abc-def0-1234-56789abcdef0 give
     * skinss:skin/123456789abcdef0123456789abcdef0, with the dashes dropped.
     */
    static String id(String path, UUID uuid) { return "skinss:" + path + "/" + uuid.toString().replace("-", ""); }

    static byte[] png(File file) throws IOException {
        // A blank 64x32 image is enough; the bytes are read back from the file so assertions can
        // compare them exactly with what was stored or sent.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), "png", file);
        return Files.readAllBytes(file.toPath());
    }

    /** An animated GIF whose frames have these delays, in hundredths of a second. */
    static byte[] gif(int... delays) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            // prepareWriteSequence opens a multi-frame image, each frame goes in through
            // writeToSequence, and endWriteSequence must finish it before the try block closes the
            // stream.
            writer.prepareWriteSequence(null);
            for (int i = 0; i < delays.length; i++) {
                BufferedImage frame = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
                frame.setRGB(i, 0, 0xFFFFFF);
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
                String format = meta.getNativeMetadataFormatName();
                // The delay lives in the native GIF metadata, so the frame's default metadata is
                // edited as a tree and written back with setFromTree.
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0))
                        .setAttribute("delayTime", String.valueOf(delays[i]));
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frame, null, meta), null);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    static ServerPlayer join(String name) {
        // A random UUID keeps every joined player apart from Player and from the others; job9
        // expects login to deliver what is already stored.
        ServerPlayer player = new ServerPlayer(new GameProfile(UUID.randomUUID(), name));
        MinecraftServer.login(player);
        return player;
    }

    /**
     * The skin the client's tab-list entry reports, which is what the game would draw; a UUID with
     * no entry throws NullPointerException.
     */
    static PlayerSkin skinOf(UUID uuid) { return MC.getConnection().players.get(uuid).getSkin(); }

    static JsonObject settings() throws IOException {
        return JsonParser.parseString(Files.readString(Path.of("config/skinss/settings.json"))).getAsJsonObject();
    }

    @Test
    void job1_loadCreatesFoldersAndRegistersListeners() {
        // Both folders must exist right after loading, since later tests write image files into
        // them directly.
        assertTrue(new File("config/skinss/skin").isDirectory());
        assertTrue(new File("config/skinss/cape").isDirectory());
        assertEquals("skinss:main", SkinssNetworking.CHANNEL.name.toString());
        assertEquals(4, SkinssNetworking.CHANNEL.messages.size());
        assertEquals(1, PlayerEvent.PlayerLoggedInEvent.BUS.listeners.size());
        assertEquals(1, ClientPlayerNetworkEvent.LoggingIn.BUS.listeners.size());
        assertEquals(1, RegisterClientCommandsEvent.BUS.listeners.size());
    }

    @Test
    void job2_chooseSkin() throws IOException {
        byte[] slim = png(new File(SkinssMod.SKIN_DIR, "alex.png"));
        assertEquals("Skin set: alex.png (slim)", type("/skinss skin slim alex.png"));
        assertEquals(id("skin", me), SkinssClient.playerSkins.get(me).toString());
        assertNotNull(MC.getTextureManager().getTexture(SkinssClient.playerSkins.get(me)));
        assertEquals("slim", SkinssClient.playerModels.get(me));
        assertEquals("slim", settings().get("skinModel").getAsString());
        assertArrayEquals(slim, PlayerSkinData.getSkin(me));
        assertEquals("slim", PlayerSkinData.getSkinModel(me));

        png(new File(SkinssMod.SKIN_DIR, "steve.png"));
        assertEquals("Skin set: steve.png (classic)", type("/skinss skin classic steve.png"));
        // The client map holds default where the settings file holds classic, so the same choice
        // is spelled differently in the two places.
        assertEquals("default", SkinssClient.playerModels.get(me));
        assertEquals("classic", settings().get("skinModel").getAsString());

        // A missing file changes nothing: the saved selection stays steve.png, the last good
        // choice.
        assertEquals("File not found: none.png", type("/skinss skin slim none.png"));
        assertEquals("steve.png", settings().get("selectedSkin").getAsString());
    }

    @Test
    void job3_chooseCape() throws IOException {
        png(new File(SkinssMod.CAPE_DIR, "red.png"));
        assertEquals("Cape set: red.png", type("/skinss cape red.png"));
        assertEquals(id("cape", me), SkinssClient.getCapeTexture(me).toString());
        // A PNG cape is not flagged as GIF, so it uses the single static cape id.
        assertFalse(PlayerSkinData.isCapeGif(me));

        byte[] anim = gif(10, 10);
        Files.write(new File(SkinssMod.CAPE_DIR, "flag.gif").toPath(), anim);
        assertEquals("Cape set: flag.gif", type("/skinss cape flag.gif"));
        // A two-frame GIF gives one texture per frame, named cape_anim/<uuid without
        // dashes>_<index>, here _0 and _1.
        String frames = "cape_anim/" + me.toString().replace("-", "") + "_";
        for (int i = 0; i < 2; i++) {
            assertNotNull(MC.getTextureManager().getTexture(ResourceLocation.fromNamespaceAndPath("skinss", frames + i)));
        }
        assertEquals("flag.gif", settings().get("selectedCape").getAsString());
        assertArrayEquals(anim, PlayerSkinData.getCape(me));
        assertTrue(PlayerSkinData.isCapeGif(me));

        assertEquals("File not found: none.gif", type("/skinss cape none.gif"));
        assertEquals("flag.gif", settings().get("selectedCape").getAsString());
    }

    @Test
    void job4_remove() throws IOException {
        png(new File(SkinssMod.SKIN_DIR, "gone.png"));
        png(new File(SkinssMod.CAPE_DIR, "gone.png"));
        type("/skinss skin slim gone.png");
        type("/skinss cape gone.png");
        assertEquals("Skin removed!", type("/skinss remove skin"));
        // Removal saves an empty string rather than dropping the key; with the key absent, get()
        // would give null and getAsString() would throw.
        assertEquals("", settings().get("selectedSkin").getAsString());
        assertNull(SkinssClient.playerSkins.get(me));
        assertNull(PlayerSkinData.getSkin(me));
        assertEquals("Cape removed!", type("/skinss remove cape"));
        assertEquals("", settings().get("selectedCape").getAsString());
        assertNull(SkinssClient.getCapeTexture(me));
        assertNull(PlayerSkinData.getCape(me));
    }

    @Test
    void job5_tabCompletesFileNames() throws IOException {
        png(new File(SkinssMod.SKIN_DIR, "tab.png"));
        png(new File(SkinssMod.CAPE_DIR, "tab.png"));
        Files.write(new File(SkinssMod.CAPE_DIR, "tab.gif").toPath(), gif(5));
        // Text files in both folders check that completion lists only image files.
        Files.writeString(new File(SkinssMod.SKIN_DIR, "notes.txt").toPath(), "");
        Files.writeString(new File(SkinssMod.CAPE_DIR, "notes.txt").toPath(), "");
        // A trailing tab asks for suggestions instead of running the command, and both model words
        // must list the same skin files.
        for (String line : List.of("/skinss skin classic \t", "/skinss skin slim \t")) {
            String skins = type(line);
            assertTrue(skins.contains("tab.png") && !skins.contains("notes.txt"), skins);
        }
        String capes = type("/skinss cape \t");
        assertTrue(capes.contains("tab.png") && capes.contains("tab.gif") && !capes.contains("notes.txt"), capes);
    }

    @Test
    void job7_getSkinShowsTheChoice() throws IOException {
        ServerPlayer other = join("Other");
        png(new File(SkinssMod.SKIN_DIR, "seen.png"));
        png(new File(SkinssMod.CAPE_DIR, "seen.png"));
        type("/skinss skin slim seen.png");
        type("/skinss cape seen.png");
        PlayerSkin mine = skinOf(me);
        assertEquals(id("skin", me), mine.texture().toString());
        assertEquals(id("cape", me), mine.capeTexture().toString());
        assertEquals(PlayerSkin.Model.SLIM, mine.model());
        PlayerSkin theirs = skinOf(other.getUUID());
        // A player who chose nothing keeps the default: wide steve texture, no cape and the WIDE
        // model.
        assertEquals("minecraft:textures/entity/player/wide/steve.png", theirs.texture().toString());
        assertNull(theirs.capeTexture());
        assertEquals(PlayerSkin.Model.WIDE, theirs.model());
        type("/skinss skin classic seen.png");
        assertEquals(PlayerSkin.Model.WIDE, skinOf(me).model());
    }

    @Test
    void job7_animatedCapeFrameAdvancesWithTime() throws Exception {
        // Two frames of 10 hundredths, that is 100 ms each: two quick reads give the same frame
        // id, and after sleeping 150 ms the first frame's time is over, so the id must differ.
        Files.write(new File(SkinssMod.CAPE_DIR, "wave.gif").toPath(), gif(10, 10));
        type("/skinss cape wave.gif");
        ResourceLocation first = skinOf(me).capeTexture();
        assertTrue(first.toString().startsWith(id("cape_anim", me)));
        assertEquals(first, skinOf(me).capeTexture());
        Thread.sleep(150);
        assertNotEquals(first, skinOf(me).capeTexture());
    }

    @Test
    void job8_uploadIsStoredAndSentToAll() throws IOException {
        ServerPlayer other = join("Watcher");
        byte[] skin = png(new File(SkinssMod.SKIN_DIR, "shared.png"));
        type("/skinss skin slim shared.png");
        // The newest packet Watcher received is decoded as the sync message, which must carry the
        // uploader's UUID, skin, the model and the exact PNG bytes.
        SyncTextureS2C sent = SyncTextureS2C.STREAM_CODEC.decode(other.received.get(other.received.size() - 1));
        assertEquals(me, sent.playerUuid());
        assertEquals("skin", sent.type());
        assertEquals("slim", sent.model());
        assertFalse(sent.isGif());
        assertArrayEquals(skin, sent.data());
        assertArrayEquals(skin, PlayerSkinData.getSkin(me));

        // 600x600 random pixels are about 1,440,000 bytes before compression and barely compress,
        // so the PNG is large; seed 1 makes the file the same on each run.
        BufferedImage noise = new BufferedImage(600, 600, BufferedImage.TYPE_INT_ARGB);
        Random random = new Random(1);
        for (int i = 0; i < 600 * 600; i++) noise.setRGB(i % 600, i / 600, random.nextInt());
        ImageIO.write(noise, "png", new File(SkinssMod.SKIN_DIR, "large.png"));
        // The large skin must be refused: Watcher receives no new packet and the server keeps the
        // previous skin.
        int received = other.received.size();
        type("/skinss skin slim large.png");
        assertEquals(received, other.received.size());
        assertArrayEquals(skin, PlayerSkinData.getSkin(me));

        byte[] anim = gif(10, 10);
        // Sent straight to the local client: GIF bytes give animated frame ids, while PNG bytes
        // with the same true isGif end up under the static cape id, so the flag alone does not
        // animate a cape.
        SkinssNetworking.CHANNEL.send(new SyncTextureS2C(other.getUUID(), "cape", "-", true, anim),
                PacketDistributor.PLAYER.with(MC.getConnection().serverPlayer));
        assertTrue(SkinssClient.getCapeTexture(other.getUUID()).toString().startsWith(id("cape_anim", other.getUUID())));
        SkinssNetworking.CHANNEL.send(new SyncTextureS2C(other.getUUID(), "cape", "-", true, skin),
                PacketDistributor.PLAYER.with(MC.getConnection().serverPlayer));
        assertEquals(id("cape", other.getUUID()), SkinssClient.getCapeTexture(other.getUUID()).toString());
    }

    @Test
    void job8_removalIsDroppedAndSentToAll() throws IOException {
        ServerPlayer other = join("Witness");
        png(new File(SkinssMod.SKIN_DIR, "brief.png"));
        type("/skinss skin classic brief.png");
        type("/skinss remove skin");
        assertNull(PlayerSkinData.getSkin(me));
        SyncRemoveS2C sent = SyncRemoveS2C.STREAM_CODEC.decode(other.received.get(other.received.size() - 1));
        assertEquals(me, sent.playerUuid());
        assertEquals("skin", sent.type());
        // The local client's own map is cleared as well, not just the server store.
        assertNull(SkinssClient.playerSkins.get(me));
    }

    @Test
    void job9_joiningPlayerGetsEveryStoredTexture() throws IOException {
        // Texture state is put straight into PlayerSkinData, skipping commands and packets, so
        // only the login replay can deliver it.
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        // Written to the working directory rather than a skin folder, because the file is only a
        // source of PNG bytes.
        byte[] skin = png(new File("stored.png"));
        byte[] anim = gif(10, 10);
        PlayerSkinData.setSkin(a, skin, "slim");
        PlayerSkinData.setCape(a, anim, true);
        PlayerSkinData.setSkin(b, skin, null);
        ServerPlayer joined = join("Late");
        int checked = 0;
        // Packets about other players, such as the local one, are skipped; exactly three must
        // concern a or b: a's slim skin, a's GIF cape and b's default skin.
        for (var buf : joined.received) {
            SyncTextureS2C sent = SyncTextureS2C.STREAM_CODEC.decode(buf);
            if (sent.playerUuid().equals(a) && sent.type().equals("skin")) assertEquals("slim", sent.model());
            else if (sent.playerUuid().equals(a)) assertTrue(sent.isGif() && sent.data().length == anim.length);
            else if (sent.playerUuid().equals(b)) assertEquals("default", sent.model());
            else continue;
            checked++;
        }
        assertEquals(3, checked);
    }

    @Test
    void brokenSettingsFallBackToDefaults() throws IOException {
        // Overwrites the shared settings file with text that cannot be parsed; load must not throw
        // but return the defaults: no skin and model classic.
        Files.writeString(Path.of("config/skinss/settings.json"), "{ broken");
        SkinssConfig config = SkinssConfig.load();
        assertEquals("", config.selectedSkin);
        assertEquals("classic", config.skinModel);
    }

    @Test
    void gifFrameDelayInMilliseconds() throws Exception {
        Method delay = AnimatedCape.class.getDeclaredMethod("getDelay", ImageReader.class, int.class);
        delay.setAccessible(true);
        AnimatedCape cape = new AnimatedCape(me);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(gif(7, 1))));
        // getDelay is private, so it is reached by reflection. GIF delays count hundredths, so 7
        // gives 70 ms; 1, or 10 ms, comes back as 20 ms; index 2, beyond the two frames, gives 100
        // ms.
        assertEquals(70, delay.invoke(cape, reader, 0));
        assertEquals(20, delay.invoke(cape, reader, 1));
        assertEquals(100, delay.invoke(cape, reader, 2));
    }
}
