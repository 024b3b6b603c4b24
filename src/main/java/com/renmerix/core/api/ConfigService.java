/*
 * Gives access to the current OdysseyConfig and lets callers reload or save it.
 */
package com.renmerix.core.api;

import com.renmerix.core.OdysseyConfig;

public interface ConfigService {
    OdysseyConfig config();
    void reload();
    void save();
}
