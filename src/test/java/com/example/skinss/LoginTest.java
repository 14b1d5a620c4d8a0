/*
 * Starts its own game after writing a settings file that selects an existing slim skin, saved.png,
 * and a cape, lost.png, that is not on disk. It then checks that the skin and model come back
 * after login and that the missing cape stays unset.
 */
package com.example.skinss;

import static org.junit.jupiter.api.Assertions.*;

import com.example.skinss.data.PlayerSkinData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

/** Job 6, in a game of its own: what an earlier run saved is applied again after login. */
class LoginTest {
    @Test
    void job6_savedChoiceIsAppliedAgainAtLogin() throws Exception {
        File skins = new File("config/skinss/skin");
        skins.mkdirs();
        GameTest.png(new File(skins, "saved.png"));
        Files.writeString(Path.of("config/skinss/settings.json"),
                "{\"selectedSkin\": \"saved.png\", \"skinModel\": \"slim\", \"selectedCape\": \"lost.png\"}");
        Main.start("Player");
        UUID me = Minecraft.getInstance().player.getUUID();
        assertNull(SkinssClient.playerSkins.get(me));
        // Nothing is applied at login itself; only after waiting 1700 ms does the test expect the
        // saved skin.
        Thread.sleep(1700);
        assertEquals(GameTest.id("skin", me), SkinssClient.playerSkins.get(me).toString());
        assertEquals("slim", SkinssClient.playerModels.get(me));
        assertNotNull(PlayerSkinData.getSkin(me));
        assertNull(SkinssClient.getCapeTexture(me));
    }
}
