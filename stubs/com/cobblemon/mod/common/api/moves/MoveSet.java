// Stand-in for Cobblemon's MoveSet: up to four moves.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveSet implements Iterable<Move> {
    public static final int MOVE_COUNT = 4;
    private final List<Move> moves = new ArrayList<>();

    public List<Move> getMoves() {
        return new ArrayList<>(moves);
    }

    public void add(Move move) {
        if (moves.size() < MOVE_COUNT) {
            moves.add(move);
        }
    }

    public void clear() {
        moves.clear();
    }

    public void copyFrom(MoveSet other) {
        moves.clear();
        for (Move move : other.moves) {
            moves.add(new Move(move.getName(), move.getCurrentPp()));
        }
    }

    @Override
    public Iterator<Move> iterator() {
        return getMoves().iterator();
    }
}
