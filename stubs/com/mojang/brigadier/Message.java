// Stand-in for brigadier's Message: text of a command error (Minecraft's Text can implement it).
package com.mojang.brigadier;

@FunctionalInterface
public interface Message {
    String getString();
}
