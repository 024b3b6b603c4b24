// Stand-in for Fabric API's CommandRegistrationCallback: the launcher invokes it each time it builds the server's
// command dispatcher. The registry access (Minecraft's CommandRegistryAccess, which no stand-in provides) is typed
// as RegistryWrapper.WrapperLookup (class_7225.class_7874); the mod never reads it and it may be null.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7225;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(CommandRegistrationCallback.class,
            listeners -> (dispatcher, registryAccess, environment) -> {
                for (CommandRegistrationCallback listener : listeners) {
                    listener.register(dispatcher, registryAccess, environment);
                }
            });

    void register(CommandDispatcher<class_2168> dispatcher, class_7225.class_7874 registryAccess,
            class_2170.class_5364 environment);
}
