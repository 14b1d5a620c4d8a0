// Stand-in (stubs/) for Brigadier's Command; Brigadier is not served here.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public interface Command<S> {
    int run(CommandContext<S> context);
}
