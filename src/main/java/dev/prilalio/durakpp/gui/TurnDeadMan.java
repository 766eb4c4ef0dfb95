package dev.prilalio.durakpp.gui;

import dev.prilalio.durakpp.game.CardGame;

import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * The turn alarm of the HUD: once the local player's turn has waited ALARM_AFTER_MS without a move,
 * an alarm flashes next to the crosshair until the turn passes or the player leaves the game.
 */
public final class TurnDeadMan {
    private static final long ALARM_AFTER_MS = 20_000L;

    /** The turn being timed, as roundId and current seat; null while it is not the local player's turn. */
    private static Turn turn;
    private static long turnStartMs;
    private static boolean alarmActive;

    private TurnDeadMan() {
    }

    /** No game is shown: the timer stops and the alarm goes off. */
    public static void setOutsideGame() {
        turn = null;
        alarmActive = false;
    }

    /**
     * Times the local player's turn in the game shown; another player's turn, or a game the local
     * player does not sit in, stops the timer.
     */
    public static void tick(CardGame game, float partialTick) {
        final class_746 player = class_310.method_1551().field_1724;
        final boolean ownTurn = player != null && game.currentPlayerIndex >= 0 && game.currentPlayerIndex < game.players.size()
                && game.players.get(game.currentPlayerIndex).uuid.equals(player.method_5667());
        if (!ownTurn) {
            setOutsideGame();
            return;
        }
        final Turn current = new Turn(game.roundId, game.currentPlayerIndex);
        final long now = System.currentTimeMillis();
        if (!current.equals(turn)) {
            turn = current;
            turnStartMs = now;
        }
        alarmActive = now - turnStartMs >= ALARM_AFTER_MS;
    }

    public static boolean isAlarmActive() {
        return alarmActive;
    }

    private record Turn(int roundId, int seat) {
    }
}
