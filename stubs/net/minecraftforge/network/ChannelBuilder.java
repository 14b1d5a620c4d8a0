// Stand-in (stubs/) for Forge's ChannelBuilder. Client and server here are one build, so versions always match.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;

public class ChannelBuilder {
    private final ResourceLocation name;

    private ChannelBuilder(ResourceLocation name) { this.name = name; }

    public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }

    public ChannelBuilder networkProtocolVersion(int version) { return this; }

    public ChannelBuilder acceptedVersions(Channel.VersionTest test) { return this; }

    public SimpleChannel simpleChannel() { return new SimpleChannel(name); }
}
