package dev.prilalio.durakpp.game;

import dev.prilalio.durakpp.game.shard.ActionReportShard;
import dev.prilalio.durakpp.game.shard.RejectionShard;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

/**
 * What one game action did: the sounds to play and the shards to show, or why it was refused.
 * CardGame fills it while it changes the game; the table plays the sounds, keeps the shards and
 * drops the game once shouldDestroyGame is set.
 */
public class ActionReport {
    /**
     * Returned when no game could be started. It is shared, so its lists cannot be changed.
     */
    public static final ActionReport NO_GAME = new ActionReport(null, null, List.of(), List.of());

    public final @Nullable CardGame game;
    public final @Nullable CardPlayer actor;
    public final List<Sound> sounds;
    public final List<ActionReportShard> shards;
    /** The reason the action was refused, or null when it was carried out. */
    public @Nullable class_2561 rejection;
    public boolean shouldDestroyGame;

    private ActionReport(@Nullable CardGame game, @Nullable CardPlayer actor, List<Sound> sounds,
            List<ActionReportShard> shards) {
        this.game = game;
        this.actor = actor;
        this.sounds = sounds;
        this.shards = shards;
    }

    public static ActionReport builder(CardGame game, CardPlayer actor) {
        return new ActionReport(game, actor, new ArrayList<>(), new ArrayList<>());
    }

    public ActionReport sound(class_2960 soundId, int delayMs) {
        return sound(soundId, delayMs, null);
    }

    /**
     * With onlyFor set, only that player hears the sound (the turn notice).
     */
    public ActionReport sound(class_2960 soundId, int delayMs, @Nullable CardPlayer onlyFor) {
        sounds.add(new Sound(soundId, delayMs, onlyFor == null ? null : onlyFor.uuid));
        return this;
    }

    public ActionReport shard(ActionReportShard shard) {
        shards.add(shard);
        return this;
    }

    /**
     * Marks the action as refused; the message is kept and added as a RejectionShard.
     */
    public ActionReport reject(class_2561 message) {
        rejection = message;
        shards.add(new RejectionShard(message));
        return this;
    }

    /** True for a refused action and for NO_GAME. */
    public boolean rejected() {
        return rejection != null || this == NO_GAME;
    }

    /**
     * A sound to play delayMs after the action; onlyFor is the one player who hears it, or null
     * for everyone at the table.
     */
    public record Sound(class_2960 id, int delayMs, @Nullable UUID onlyFor) {
    }
}
