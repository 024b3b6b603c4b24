/*
 * The kinds of gym interaction that can be held pending per player.
 */
package com.renmerix.team;

public enum PendingGymAction {
    ENTER_AREA,
    CLAIM,
    CHALLENGE
}
