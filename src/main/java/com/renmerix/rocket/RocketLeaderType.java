/*
 * Fixed catalogue of Rocket opponents, each carrying a display name, a colour-coded chat prefix, a
 * tier from 1 to 3 and a leader flag; fromString maps raw text back to a constant and never
 * returns null.
 */
package com.renmerix.rocket;

public enum RocketLeaderType {
    GRUNT("Recluta Team GO Rocket", "§8[Recluta Rocket]", 1, false),
    CLIFF("Líder Cliff", "§6[Líder Cliff]", 2, true),
    SIERRA("Líder Sierra", "§d[Líder Sierra]", 2, true),
    ARLO("Líder Arlo", "§c[Líder Arlo]", 2, true),
    GIOVANNI("Jefe Giovanni", "§4§l[Jefe Giovanni]", 3, true),
    PROTON("Ejecutivo Proton", "§8[Proton]", 1, false),
    PETREL("Ejecutivo Petrel", "§8[Petrel]", 1, false),
    JESSIE("Jessie y James", "§c[Jessie y James]", 2, true);

    private final String displayName;
    private final String chatPrefix;
    private final int tier;
    /**
     * The leader flag is true exactly for the tier 2 and 3 constants, but it is stored separately
     * rather than derived from tier.
     */
    private final boolean isLeader;

    RocketLeaderType(String displayName, String chatPrefix, int tier, boolean isLeader) {
        this.displayName = displayName;
        this.chatPrefix = chatPrefix;
        this.tier = tier;
        this.isLeader = isLeader;
    }

    public String displayName() {
        return displayName;
    }

    public String chatPrefix() {
        return chatPrefix;
    }

    public int tier() {
        return tier;
    }

    public boolean isLeader() {
        return isLeader;
    }

    /**
     * Matches the constant name, not the display name, ignoring case and surrounding whitespace,
     * so " cliff " gives CLIFF while "Líder Cliff" falls through; null and unknown text both
     * default to GRUNT.
     */
    public static RocketLeaderType fromString(String raw) {
        if (raw == null) return GRUNT;
        for (RocketLeaderType type : values()) {
            if (type.name().equalsIgnoreCase(raw.trim())) {
                return type;
            }
        }
        return GRUNT;
    }
}
