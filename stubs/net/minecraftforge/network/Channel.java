// Stand-in (stubs/) for Forge's Channel.
package net.minecraftforge.network;

public class Channel {
    public interface VersionTest {
        boolean accepts(int version);

        static VersionTest exact(int version) { return other -> other == version; }
    }
}
