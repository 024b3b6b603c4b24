/*
 * Holds three lists of battle positions (player stands, player Pokémon, enemies) and finds a
 * standing spot above a marker. read uses the bundled positions from RaidArenaManager when no
 * saved template exists. Otherwise it parses the saved NBT file and keeps only blocks whose
 * palette name is one of three battle-position markers.
 */
package com.renmerix.arena;

import com.renmerix.core.RenmeRix;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_3218;

public record RaidBattlePositions(List<class_2338> players, List<class_2338> pokemon, List<class_2338> enemies) {
    /**
     * Number of complete player, Pokémon and enemy triples; list sizes 4, 3 and 5 give 3.
     */
    public int capacity() {
        return Math.min(players.size(), Math.min(pokemon.size(), enemies.size()));
    }

    public static RaidBattlePositions read(class_3218 level, String fileName, int originZ) {
        // The template key is the file name without ".litematic".
        if (!ArenaTemplateStorage.exists(level, fileName.replace(".litematic", "")))
            return RaidArenaManager.bundledBattlePositions(level, fileName, originZ);
        List<class_2338> players = new ArrayList<>();
        List<class_2338> pokemon = new ArrayList<>();
        List<class_2338> enemies = new ArrayList<>();
        try (InputStream stream = Files.newInputStream(ArenaTemplateStorage.path(level, fileName.replace(".litematic", "")))) {
            class_2487 root = class_2507.method_10629(stream, class_2505.method_53898());
            int sizeX = root.method_10550("SizeX");
            int sizeZ = root.method_10550("SizeZ");
            int originY = RaidArenaManager.originY(level, fileName, 22);
            class_2499 palette = root.method_10554("Palette", 10);
            int[] positions = root.method_10561("Positions");
            int[] indices = root.method_10561("Indices");
            // Positions and Indices are parallel arrays, and each index selects that block's
            // palette entry.
            for (int i = 0; i < positions.length; i++) {
                String name = palette.method_10602(indices[i]).method_10558("Name");
                List<class_2338> target = switch (name) {
                    case "cobblemonbattlepositions:player_stand_position" -> players;
                    case "cobblemonbattlepositions:player_pokemon_position" -> pokemon;
                    case "cobblemonbattlepositions:trainer_pokemon_position" -> enemies;
                    default -> null;
                };
                if (target != null) {
                    // Positions are packed as x + sizeX * (z + sizeZ * y)
                    int packed = positions[i];
                    // Unpacks and centres the offset; with sizeX 10, sizeZ 8 and packed 253 this
                    // gives x -2, y originY+3 and z originZ-3. X is centred on 0 rather than on an
                    // origin X.
                    target.add(new class_2338(packed % sizeX - sizeX / 2, originY + packed / (sizeX * sizeZ),
                        originZ + (packed / sizeX) % sizeZ - sizeZ / 2));
                }
            }
        } catch (Exception exception) {
            // Any read or parse failure is only logged, and whatever positions were collected
            // before it are still returned.
            RenmeRix.LOGGER.warn("Arena sin posiciones guardadas: {}", fileName);
        }
        return new RaidBattlePositions(players, pokemon, enemies);
    }

    /**
     * Checks up to eight heights starting one block above pos, returning the first where that cell
     * and the one above have empty collision shapes and the one below does not; it throws if none
     * qualifies.
     */
    public static class_2338 feet(class_3218 level, class_2338 pos) {
        class_2338 feet = pos.method_10084();
        for (int i = 0; i < 8; i++) {
            if (level.method_8320(feet).method_26220(level, feet).method_1110()
                && level.method_8320(feet.method_10084()).method_26220(level, feet.method_10084()).method_1110()
                && !level.method_8320(feet.method_10074()).method_26220(level, feet.method_10074()).method_1110()) return feet;
            feet = feet.method_10084();
        }
        throw new IllegalStateException("Marcador sin superficie segura: " + pos);
    }
}
