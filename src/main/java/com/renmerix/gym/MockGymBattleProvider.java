/*
 * Battle provider stub whose isAvailable always returns true and nothing else.
 */
package com.renmerix.gym;

import com.renmerix.core.api.GymBattleProvider;

public final class MockGymBattleProvider implements GymBattleProvider {
    @Override
    public boolean isAvailable() {
        return true;
    }
}
