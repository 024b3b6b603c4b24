/*
 * Holds the built-in shop listing as a fixed list of entries. Each entry has an item id, display
 * name, category tag, base price and description. defaultPrices turns the list into an id-to-price
 * map in the same order. Those base prices are meant to feed ShopPricing, which rejects bases
 * outside 0 to 1,000,000.
 */
package com.renmerix.shop;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShopCatalog {
    /**
     * There are 37 entries: 18 AVENTURA, 8 CAPTURA, 5 ROCKET and 6 CURACION. Entries are grouped
     * by category in that order, and the list order is the order prices come out of defaultPrices.
     * The list is immutable from List.of, so adding or changing an item means editing this
     * literal. Base prices run from 10 for the poke ball to 1000 for the roulette ticket, all
     * within ShopPricing's accepted range. Ids come from the cobble_go_odyssey and cobblemon
     * namespaces, and none repeats.
     */
    public static final List<Entry> DEFAULTS = List.of(
            new Entry("cobble_go_odyssey:raid_pass", "Pase de Incursión", "AVENTURA", 100, "Acceso a Incursiones y Megaincursiones."),
            new Entry("cobble_go_odyssey:egg_incubator", "Incubadora de Huevos", "AVENTURA", 150, "Tres usos; permite incubación paralela."),
            new Entry("cobble_go_odyssey:super_egg_incubator", "Superincubadora", "AVENTURA", 200, "Tres usos; reduce la distancia a dos tercios."),
            new Entry("cobble_go_odyssey:incense", "Incienso de Aventura", "AVENTURA", 100, "Atrae Pokémon salvajes durante 30 min."),
            new Entry("cobble_go_odyssey:lure_module", "Módulo Cebo", "AVENTURA", 100, "Instala un cebo en una Poképarada por 30 min."),
            new Entry("cobble_go_odyssey:lure_glacial", "Cebo Glacial", "AVENTURA", 120, "Transforma la Poképarada con energía gélida."),
            new Entry("cobble_go_odyssey:lure_mossy", "Cebo Musgoso", "AVENTURA", 120, "Transforma la Poképarada con vegetación viva."),
            new Entry("cobble_go_odyssey:lure_magnetic", "Cebo Magnético", "AVENTURA", 120, "Transforma la Poképarada con energía magnética."),
            new Entry("cobble_go_odyssey:lure_rainy", "Cebo Lluvioso", "AVENTURA", 120, "Transforma la Poképarada con lluvia."),
            new Entry("cobble_go_odyssey:lure_volcanic", "Cebo Volcánico", "AVENTURA", 140, "Transforma la Poképarada con lava y brasa."),
            new Entry("cobble_go_odyssey:lure_aerial", "Cebo Aéreo", "AVENTURA", 140, "Transforma la Poképarada con corrientes de aire."),
            new Entry("cobble_go_odyssey:lure_mystic", "Cebo Místico", "AVENTURA", 160, "Transforma la Poképarada con cristales."),
            new Entry("cobble_go_odyssey:lure_shadow", "Cebo Umbrío", "AVENTURA", 160, "Transforma la Poképarada con energía oscura."),
            new Entry("cobble_go_odyssey:lure_combat", "Cebo de Combate", "AVENTURA", 140, "Transforma la Poképarada con estandartes."),
            new Entry("cobble_go_odyssey:lure_draconic", "Cebo Dracónico", "AVENTURA", 180, "Transforma la Poképarada con alas dracónicas."),
            new Entry("cobble_go_odyssey:lure_primordial", "Cebo Primordial", "AVENTURA", 200, "Transforma la Poképarada con ruinas antiguas."),
            new Entry("cobble_go_odyssey:lure_neofuture", "Cebo Neofuturo", "AVENTURA", 200, "Transforma la Poképarada con tecnología futura."),
            new Entry("cobble_go_odyssey:roulette_ticket", "Boleto de Ruleta", "AVENTURA", 1000, "Un giro: puede salir cualquier cosa del modpack."),
            new Entry("cobblemon:poke_ball", "Poké Ball", "CAPTURA", 10, "Dispositivo estándar para atrapar Pokémon."),
            new Entry("cobblemon:great_ball", "Super Ball", "CAPTURA", 25, "Ratio de captura superior a una Poké Ball."),
            new Entry("cobblemon:ultra_ball", "Ultra Ball", "CAPTURA", 60, "Excelente ratio para Pokémon difíciles."),
            new Entry("cobblemon:razz_berry", "Baya Frambu", "CAPTURA", 20, "Facilita la captura del Pokémon."),
            new Entry("cobblemon:nanab_berry", "Baya Latano", "CAPTURA", 20, "Calma al Pokémon haciéndolo más quieto."),
            new Entry("cobblemon:pinap_berry", "Baya Pinia", "CAPTURA", 30, "Duplica los caramelos recibidos."),
            new Entry("cobblemon:golden_razz_berry", "Baya Frambu Dorada", "CAPTURA", 150, "Restaura 100% motivación o captura casi garantizada."),
            new Entry("cobblemon:silver_pinap_berry", "Baya Pinia Plateada", "CAPTURA", 150, "Facilita captura y duplica caramelos."),
            new Entry("cobble_go_odyssey:purification_crystal", "Cristal Purificador", "ROCKET", 150, "Purifica Pokémon Oscuros y aumenta sus IVs."),
            new Entry("cobble_go_odyssey:rocket_radar", "Radar Rocket", "ROCKET", 200, "Rastrea e intercepta invasiones de Líderes Rocket."),
            new Entry("cobble_go_odyssey:super_rocket_radar", "Super Radar Rocket", "ROCKET", 450, "Rastrea a Giovanni y Pokémon Oscuros Legendarios."),
            new Entry("cobble_go_odyssey:team_contract", "Contrato de Equipo", "ROCKET", 500, "Permite cambiar de equipo Mystic / Valor / Instinct."),
            new Entry("cobblemon:rare_candy", "Caramelo Raro", "ROCKET", 200, "Sube instantáneamente 1 nivel a tu Pokémon."),
            new Entry("cobblemon:potion", "Poción", "CURACION", 15, "Restaura 20 PS de tu Pokémon."),
            new Entry("cobblemon:super_potion", "Superpocíon", "CURACION", 35, "Restaura 60 PS de tu Pokémon."),
            new Entry("cobblemon:hyper_potion", "Hiperpoción", "CURACION", 60, "Restaura 120 PS de tu Pokémon."),
            new Entry("cobblemon:max_potion", "Poción Máxima", "CURACION", 100, "Restaura por completo la salud del Pokémon."),
            new Entry("cobblemon:revive", "Revivir", "CURACION", 50, "Revive a un Pokémon debilitado con la mitad de PS."),
            new Entry("cobblemon:max_revive", "Revivir Máximo", "CURACION", 120, "Revive a un Pokémon con su salud al 100%.")
    );

    /**
     * Each call builds a new LinkedHashMap, so callers can change the returned prices without
     * touching DEFAULTS or each other's copies.
     */
    public static Map<String, Integer> defaultPrices() {
        LinkedHashMap<String, Integer> prices = new LinkedHashMap<>();
        // If an id ever appeared twice, the later price would win but the key would keep its first
        // position.
        for (Entry item : DEFAULTS) prices.put(item.itemId(), item.basePrice());
        return prices;
    }

    /**
     * The category is a plain string, so a new tag needs no code change here. basePrice is the
     * pre-tax price per unit.
     */
    public record Entry(String itemId, String displayName, String category, int basePrice, String description) {}
}
