package dev.prilalio.durakpp.render;

import dev.prilalio.durakpp.entity.EntityAutoPlayer;

import java.util.UUID;

import net.minecraft.class_10017;
import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4844;
import net.minecraft.class_5617;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_897;

import org.jetbrains.annotations.NotNull;

/**
 * Draws a bot as a player wearing the skin of its settings; the HUD takes its avatar from the same
 * skin.
 */
public class EntityAutoPlayerRenderer extends class_897<EntityAutoPlayer, EntityAutoPlayerRenderer.AutoPlayerRenderState> {
    public EntityAutoPlayerRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public @NotNull AutoPlayerRenderState method_55269() {
        return new AutoPlayerRenderState();
    }

    @Override
    public void method_62354(EntityAutoPlayer entity, AutoPlayerRenderState state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        state.skinTexture = resolveClientSkinTexture(entity);
    }

    /**
     * The bot's skin setting read as a texture id when it has a namespace ("ns:path"), otherwise as
     * a player name: the skin of that player when the client knows them, else the default skin of
     * that name. No setting gives the default skin of the bot itself.
     */
    public class_2960 resolveClientSkinTexture(EntityAutoPlayer entity) {
        final String skin = entity.getSkin().trim();
        if (skin.isEmpty()) return class_1068.method_4648(entity.method_5667()).comp_1626().comp_3627();
        if (skin.indexOf(':') > 0) {
            final class_2960 texture = class_2960.method_12829(skin);
            if (texture != null) return texture;
        }
        final UUID named = class_4844.method_43344(skin);
        final class_634 connection = class_310.method_1551().method_1562();
        final class_640 known = connection == null ? null : connection.method_2871(named);
        return (known != null ? known.method_52810() : class_1068.method_4648(named)).comp_1626().comp_3627();
    }

    public static class AutoPlayerRenderState extends class_10017 {
        public class_2960 skinTexture;
    }
}
