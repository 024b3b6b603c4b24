package com.renmerix.poi;

/**
 * Umbrales de nominaci\u00f3n de POIs.
 *
 * <p>{@code duplicateDistanceBlocks}: distancia m\u00ednima a cualquier POI en estado {@code SUBMITTED}
 * o {@code APPROVED} de la misma dimensi\u00f3n para aceptar una nominaci\u00f3n nueva.
 *
 * <p>{@code defaultInteractionRadius}: radio con el que nace un POI nominado.
 *
 * <p>{@code minInteractionRadius}/{@code maxInteractionRadius}: rango v\u00e1lido para ajustar el radio
 * de interacci\u00f3n de un POI aprobado.
 */
public final class PoiConfig {
    /**
     * Compared with strict less-than, so a nomination exactly this far from an existing POI is
     * accepted.
     */
    public double duplicateDistanceBlocks = 16.0;
    public double defaultInteractionRadius = 3.0;
    /**
     * This min/max pair is enforced only by changeArea.
     */
    public double minInteractionRadius = 1.0;
    public double maxInteractionRadius = 32.0;
}
