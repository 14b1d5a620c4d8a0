// Stand-in (stubs/) for Minecraft's client command source: messages go to the chat.
package net.minecraft.commands;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import java.util.function.Supplier;

public class CommandSourceStack {
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        Minecraft.getInstance().chat.add(message.get().text());
    }

    public void sendFailure(Component message) { Minecraft.getInstance().chat.add(message.text()); }
}
