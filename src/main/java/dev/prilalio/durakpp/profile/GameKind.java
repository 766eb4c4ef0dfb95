/*
 * Lists the game kinds the profile views can filter by, pairing each with a game id from
 * WagerServerConfig and a translation key. ALL has a null id and stands for every game, and
 * PLAYABLE holds the other six in declaration order. byOrdinal turns an int back into a kind, so 3
 * gives CHECKERS, and it falls back to ALL for any value outside the constants' range.
 */
package dev.prilalio.durakpp.profile;

import dev.prilalio.durakpp.wager.WagerServerConfig;

import java.util.List;

import net.minecraft.class_2960;

public enum GameKind {
    ALL(null, "gui.durakpp.game.all"),
    DURAK(WagerServerConfig.DEFAULT_GAME_ID, "gui.durakpp.game.durak"),
    CHESS(WagerServerConfig.CHESS_GAME_ID, "gui.durakpp.game.chess"),
    CHECKERS(WagerServerConfig.CHECKERS_GAME_ID, "gui.durakpp.game.checkers"),
    GO(WagerServerConfig.GO_GAME_ID, "gui.durakpp.game.go"),
    GOMOKU(WagerServerConfig.GOMOKU_GAME_ID, "gui.durakpp.game.gomoku"),
    BATTLESHIP(WagerServerConfig.BATTLESHIP_GAME_ID, "gui.durakpp.game.battleship");

    public static final List<GameKind> PLAYABLE = List.of(DURAK, CHESS, CHECKERS, GO, GOMOKU, BATTLESHIP);

    private final class_2960 id;
    private final String translationKey;

    GameKind(class_2960 id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public class_2960 id() {
        return id;
    }

    public String translationKey() {
        return translationKey;
    }

    public static GameKind byOrdinal(int value) {
        // values() is indexed by ordinal, so 0 is ALL and 6 is BATTLESHIP; -1 or 7 both come back
        // as ALL.
        return value >= 0 && value < values().length ? values()[value] : ALL;
    }
}
