// Stand-in (stubs/) for Minecraft's NativeImage: decodes with javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage {
    /**
     * Heap pixels here; the game's NativeImage holds native memory freed by close().
     */
    private final BufferedImage pixels;

    private NativeImage(BufferedImage pixels) { this.pixels = pixels; }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage pixels = ImageIO.read(in);
        if (pixels == null) throw new IOException("Not an image");
        return new NativeImage(pixels);
    }
}
