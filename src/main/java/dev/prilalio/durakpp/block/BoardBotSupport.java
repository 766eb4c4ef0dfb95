package dev.prilalio.durakpp.block;

import dev.prilalio.durakpp.entity.EntityAutoPlayer;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;

public final class BoardBotSupport {
    private BoardBotSupport() {
    }

    /**
     * True only on a server level where the UUID resolves to an EntityAutoPlayer. A null level or
     * id gives false.
     */
    public static boolean isBot(class_1937 level, UUID id) {
        if (level == null || id == null) return false;
        return level instanceof class_3218 serverLevel
                && serverLevel.method_66347(id) instanceof EntityAutoPlayer;
    }

    /**
     * Fallback search in a box sized 4, 3, 4 around tablePos offset by 1 on each axis. It matches
     * a bot with this id bound to this table; on a client level, among the client's copies.
     */
    public static boolean isBot(class_1937 level, UUID id, class_2338 tablePos) {
        if (isBot(level, id)) return true;
        if (level == null || id == null || tablePos == null) return false;
        class_238 aroundTable = class_238.method_30048(class_243.method_49273(tablePos, 1.0, 1.0, 1.0), 4.0, 3.0, 4.0);
        return !level.method_8390(EntityAutoPlayer.class, aroundTable,
                bot -> id.equals(bot.method_5667()) && tablePos.equals(bot.tablePos())).isEmpty();
    }
}
