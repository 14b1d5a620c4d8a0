// Stand-in (stubs/) for Minecraft's TextureManager: keeps each texture under its id.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new ConcurrentHashMap<>();

    public void register(ResourceLocation id, DynamicTexture texture) { textures.put(id, texture); }

    /**
     * Only removes the entry; Minecraft's release also closes the texture.
     */
    public void release(ResourceLocation id) { textures.remove(id); }

    public DynamicTexture getTexture(ResourceLocation id) { return textures.get(id); }
}
