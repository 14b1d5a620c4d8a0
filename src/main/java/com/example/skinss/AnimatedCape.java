/*
 * Decodes a GIF cape, from a file or from bytes, into one registered game texture per frame plus a
 * list of per-frame delays, then picks the frame to show from wall-clock time. loadFromFile and
 * loadFromBytes both clear the two lists and share load. load reads every frame through the
 * ImageIO GIF reader, takes each frame's delay from its metadata and registers the frame with the
 * texture manager. getCurrentFrame advances the shared index and timestamp as it is polled, and
 * dispose releases every registered texture.
 */
package com.example.skinss;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.w3c.dom.Node;

public class AnimatedCape {
    
    /**
     * Texture ids in frame order; a frame that fails to register is left out.
     */
    private final List<ResourceLocation> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private int current = 0;
    /**
     * Time in ms when the current frame started showing; load resets it so the first frame gets
     * its full delay.
     */
    private long last = 0L;
    private final UUID uuid;
    
    public AnimatedCape(UUID uuid) { this.uuid = uuid; }
    
    public boolean loadFromFile(File gif) {
        try (ImageInputStream stream = ImageIO.createImageInputStream(gif)) {
            frames.clear(); delays.clear();
            return load(stream);
        } catch (Exception e) {
            SkinssMod.LOGGER.error("GIF load error: " + gif.getName(), e); return false;
        }
    }
    
    public boolean loadFromBytes(byte[] data) {
        try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            frames.clear(); delays.clear();
            return load(stream);
        } catch (Exception e) {
            SkinssMod.LOGGER.error("GIF bytes load error", e); return false;
        }
    }
    
    private boolean load(ImageInputStream stream) throws Exception {
        // Takes the first reader registered for the GIF format; the finally block disposes it even
        // if a frame read throws.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try {
            reader.setInput(stream);
            // Passing true lets the reader scan the whole stream to count frames instead of
            // failing when the count is unknown.
            int frameCount = reader.getNumImages(true);
            for (int i = 0; i < frameCount; i++) {
                BufferedImage frame = reader.read(i);
                delays.add(getDelay(reader, i));
                ResourceLocation id = registerFrame(frame, i);
                if (id != null) frames.add(id);
            }
        } finally {
            reader.dispose();
        }
        last = System.currentTimeMillis();
        // Succeeds only if at least one frame registered, so an empty or undecodable GIF yields
        // false.
        return !frames.isEmpty();
    }
    
    // Frame delay in milliseconds; GIF stores it in hundredths of a second
    private int getDelay(ImageReader reader, int idx) {
        try {
            IIOMetadata metadata = reader.getImageMetadata(idx);
            String formatName = metadata.getNativeMetadataFormatName();
            Node root = metadata.getAsTree(formatName);
            IIOMetadataNode gceNode = find((IIOMetadataNode)root, "GraphicControlExtension");
            // A frame without a graphic control extension gets a default of 100 ms.
            if (gceNode == null) return 100;
            // Example: delayTime 5 becomes 50 ms, while delayTime 0 or 1 gives 0 or 10 ms and is
            // raised to the 20 ms floor below. A missing or non-numeric attribute throws and falls
            // back to 100 ms.
            int delay = Integer.parseInt(gceNode.getAttribute("delayTime")) * 10;
            return Math.max(delay, 20);
        } catch (Exception e) { return 100; }
    }
    
    /**
     * Depth-first search for the first node with the given name, ignoring case. It checks all
     * direct children before descending into any child's subtree, and returns null if nothing
     * matches.
     */
    private IIOMetadataNode find(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equalsIgnoreCase(name)) return (IIOMetadataNode)root.item(i);
        }
        for (int i = 0; i < root.getLength(); i++) {
            Node child = root.item(i);
            if (child instanceof IIOMetadataNode) {
                IIOMetadataNode found = find((IIOMetadataNode)child, name);
                if (found != null) return found;
            }
        }
        return null;
    }
    
    private ResourceLocation registerFrame(BufferedImage frame, int idx) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Round-trips the frame through PNG bytes because NativeImage.read takes an encoded
            // image stream, not a BufferedImage.
            ImageIO.write(frame, "PNG", baos);
            NativeImage img = NativeImage.read(new ByteArrayInputStream(baos.toByteArray()));
            DynamicTexture tex = new DynamicTexture(() -> "skinss/animated_cape", img);
            // Example: frame 3 for UUID 123e4567-e89b-... becomes
            // skinss:cape_anim/123e4567e89b..._3, giving each frame index of a player its own id.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("skinss",
                    "cape_anim/" + uuid.toString().replace("-", "") + "_" + idx);
            Minecraft.getInstance().getTextureManager().register(id, tex);
            return id;
        } catch (Exception e) {
            SkinssMod.LOGGER.error("Frame register error " + idx, e); return null;
        }
    }
    
    public ResourceLocation getCurrentFrame() {
        if (frames.isEmpty()) return null;
        long now = System.currentTimeMillis();
        int delay = delays.get(current);
        // Advances at most one frame per call, so a late poll moves to the next frame rather than
        // skipping ahead. Example: with delay 50 and last 1000, a poll at 1060 moves on and sets
        // last to 1060; the modulo wraps the final frame back to 0.
        if (now - last >= delay) {
            current = (current + 1) % frames.size();
            last = now;
        }
        return frames.get(current);
    }
    
    /**
     * A single-frame GIF counts as not animated, so callers can treat it like a static cape.
     */
    public boolean isAnimated() { return frames.size() > 1; }
    public void dispose() {
        // Releases each frame's texture from the texture manager before the ids are dropped.
        frames.forEach(Minecraft.getInstance().getTextureManager()::release);
        frames.clear(); delays.clear();
    }
}
