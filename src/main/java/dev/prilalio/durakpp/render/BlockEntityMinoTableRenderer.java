/*
 * Draws a card table block entity in two phases: method_74331 copies what it needs from the block
 * entity into a reusable DurakTableRenderState, and method_3569 later submits geometry from that
 * state alone. The submit phase always lays the dyed tabletop and the leaderboard. Only when a
 * game snapshot exists does it go on to the pile highlight, the talon with its trump indicator,
 * the attack/defense pairs and the discard pile. Each face card goes through submitDeckCard or
 * submitPlayerCard, which pick either a per-card texture file for the default deck or one cell of
 * a custom deck atlas. submitCard or submitCardUv then build the quads under a pushed pose.
 */
package dev.prilalio.durakpp.render;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.cosmetic.ClientCosmeticState;
import dev.prilalio.durakpp.cosmetic.ClientDeckTextures;
import dev.prilalio.durakpp.cosmetic.DeckCatalog;
import dev.prilalio.durakpp.game.Card;
import dev.prilalio.durakpp.game.CardGame;
import dev.prilalio.durakpp.network.C2SPrivateTableStatePacket;
import dev.prilalio.durakpp.platform.RegistryObject;
import dev.prilalio.durakpp.platform.multiver.RenderShim;

import java.util.UUID;

import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class BlockEntityMinoTableRenderer implements class_827<BlockEntityMinoTable, BlockEntityMinoTableRenderer.DurakTableRenderState> {
    /**
     * Face-down texture used only for the discard pile when the viewer's deck is the default one.
     */
    private static final class_2960 CARD_BACK = Mino.id("textures/card/back.png");
    /**
     * Item stack whose model is resolved into state.cardItemModel on every extraction and drawn in
     * layers for the default-deck talon.
     */
    private static final RegistryObject<class_1799> CARD_STACK_MODEL =
            new RegistryObject<>(() -> new class_1799(Mino.ITEM_HAND_CARDS_NO_BEWLR.get()));

    private final class_10442 itemRenderer;
    /**
     * Keeps its own extract/submit pair; its per-table data lives in
     * DurakTableRenderState.leaderboard.
     */
    private final TableLeaderboardRenderer leaderboardRenderer;

    public BlockEntityMinoTableRenderer(class_5614.class_5615 context) {
        this.itemRenderer = context.comp_4536();
        this.leaderboardRenderer = new TableLeaderboardRenderer(context);
    }

    @Override
    public void method_3569(@NonNull DurakTableRenderState state, @NonNull class_4587 poseStack, @NonNull class_11659 sink, @NonNull class_12075 camera) {
        // Tabletop and leaderboard are drawn before the null-game check, so an idle table still
        // shows its cloth and scores.
        renderColoredTabletop(state.tableColor, state.field_62676, poseStack, sink);
        this.leaderboardRenderer.submit(state.leaderboard, state.field_62676, poseStack, sink, camera);
        CardGame game = state.game;
        if (game == null) return;

        // Opaque yellow outline (RGBA 1,1,0,1) around pileBounds; extraction sets the flag only
        // while a game exists.
        if (state.cursorHittingPile) {
            sink.method_73483(poseStack, class_12249.method_76015(), (pose, buf) ->
                    RenderShim.renderLineBox(pose, buf, state.pileBounds, 1.0f, 1.0f, 0.0f, 1.0f));
        }

        renderTalon(game, state, poseStack, sink);
        renderTableCards(game, state.field_62676, poseStack, sink);
    }

    /**
     * Draws one upward-facing quad carrying the whole wool texture, inset to 0.063125..1.9375 on X
     * and Z so it covers nearly a 2×2 area; color -1 leaves the texture untinted.
     */
    private static void renderColoredTabletop(class_1767 tableColor, int light, class_4587 poseStack,
                                              class_11659 sink) {
        // The string from the dye's method_7792 is spliced into the vanilla wool texture path.
        class_2960 texture = Mino.vanillaId("textures/block/" + tableColor.method_7792() + "_wool.png");
        sink.method_73483(poseStack, class_12249.method_75990(texture), (pose, buf) -> {
            // A fresh stack seeded with the submitted pose's matrix supplies the pose entry handed
            // to each vertex.
            class_4587 submitPose = new class_4587();
            submitPose.method_34425(pose.method_23761());
            float min = 0.063125f;
            float max = 1.9375f;
            float y = 0.938125f;
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), min, y, min, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
                    class_4608.field_21444, light, -1);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), min, y, max, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f,
                    class_4608.field_21444, light, -1);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), max, y, max, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f,
                    class_4608.field_21444, light, -1);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), max, y, min, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f,
                    class_4608.field_21444, light, -1);
        });
    }

    private static void renderTalon(CardGame game, DurakTableRenderState state, class_4587 poseStack,
                                    class_11659 sink) {
        String localDeckId = ClientCosmeticState.selectedDeck();
        class_2960 localAtlas = ClientDeckTextures.atlas(localDeckId);
        // A deck counts as custom only when its id is not "default" and its atlas is not
        // DEFAULT_ATLAS, so an id whose atlas resolves to DEFAULT_ATLAS is drawn like the default
        // deck.
        boolean custom = !"default".equals(localDeckId) && !ClientDeckTextures.DEFAULT_ATLAS.equals(localAtlas);
        if (!game.deck.isEmpty()) {
            if (custom) {
                // Card-back cell of a custom atlas: u from 234/256 to 252/256 (about 0.914..0.984)
                // and v from 0 to 0.25.
                float u0 = 234.0f / 256.0f;
                float u1 = 252.0f / 256.0f;
                float v1 = 32.0f / 128.0f;
                // At most 36 backs are drawn. Each one rises 0.0038, x jitters by -0.006, 0 or
                // +0.006 (layer % 3), z by 0 or 0.004 (layer % 2), and rotation moves in steps of
                // 0.006 (layer % 5). A 36-card talon therefore tops out at y = 0.948 + 35 × 0.0038
                // ≈ 1.081.
                int visibleCards = Math.min(game.deck.size(), 36);
                for (int layer = 0; layer < visibleCards; layer++) {
                    submitCardUv(sink, poseStack, localAtlas, u0, 0.0f, u1, v1,
                            0.42f + (layer % 3 - 1) * 0.006f, 0.948f + layer * 0.0038f, 0.42f + (layer % 2) * 0.004f,
                            (layer % 5 - 2) * 0.006f, 0.35f, state.field_62676);
                }
            } else {
                // Default deck: one model layer per five cards, rounded up; 24 cards give
                // ceil(4.8) = 5 layers.
                int layers = Math.max(1, (int) Math.ceil(game.deck.size() / 5.0));
                poseStack.method_22903();
                poseStack.method_22904(0.42, 0.94, 0.42);
                poseStack.method_22905(0.4f, 0.3f, 0.4f);
                // The -π/2 turn lays the item model flat, so the per-layer z offset below lifts
                // each layer a further 1/16.
                poseStack.method_22907(class_7833.field_40714.rotation(-1.5707964f));
                for (int layer = 0; layer < layers; layer++) {
                    poseStack.method_22903();
                    poseStack.method_22904((layer % 3 - 1) * 0.02, 0.0, layer / 16.0 + 0.01);
                    if (layer == layers - 1) {
                        // Only the top layer is thinned to its share of five: 24 cards leave (23 %
                        // 5 + 1) / 5 = 0.8, while 25 cards give a full 1.0.
                        float thickness = (((game.deck.size() - 1) % 5) + 1) / 5.0f;
                        poseStack.method_22905(1.0f, 1.0f, thickness);
                    }
                    state.cardItemModel.method_65604(poseStack, sink, state.field_62676,
                            class_4608.field_21444, 0);
                    poseStack.method_22909();
                }
                poseStack.method_22909();
            }
        }

        // The indicator is the talon's last card, so once the talon is empty it is in a hand.
        if (game.trumpIndicator != null && !game.deck.isEmpty()) {
            // Drawn with the viewer's own selected deck, turned a quarter turn (π/2) and set
            // beside the talon.
            submitDeckCard(sink, poseStack, game.trumpIndicator, localDeckId, 0.58f, 0.952f, 0.54f, 1.5707964f, 0.22f, state.field_62676);
        }
    }

    /**
     * Pairs are laid out in rows of three. Index 4 gives column 1 and row 1, so x = 0.78 + 0.42 =
     * 1.20, z = 0.72 + 0.56 = 1.28 and rotation 0; the outer columns tilt by ±0.035.
     */
    private static void renderTableCards(CardGame game, int light, class_4587 poseStack, class_11659 sink) {
        for (int index = 0; index < game.table.size(); index++) {
            CardGame.AttackPair pair = game.table.get(index);
            int column = index % 3;
            int row = index / 3;
            float x = 0.78f + column * 0.42f;
            float z = 0.72f + row * 0.56f;
            float rotation = (column - 1) * 0.035f;

            // Each later pair sits 0.001 higher, so overlapping cards stack in table order; the
            // attack card uses the attacker's deck.
            submitPlayerCard(sink, poseStack, pair.attack(), pair.attacker(), x, 0.956f + index * 0.001f, z, rotation, 0.235f, light);
            if (pair.defense() != null) {
                // Every defense card uses the current defender's deck; an out-of-range
                // defenderIndex gives a null owner, which submitPlayerCard maps to the default
                // deck.
                UUID defender = game.defenderIndex >= 0 && game.defenderIndex < game.players.size()
                        ? game.players.get(game.defenderIndex).uuid : null;
                // Shifted 0.11 in x and 0.14 in z, turned 0.12 further and raised to 0.964, so the
                // defense card lies across its attack card.
                submitPlayerCard(sink, poseStack, pair.defense(), defender, x + 0.11f, 0.964f + index * 0.001f, z + 0.14f, rotation - 0.12f, 0.235f, light);
            }
        }

        // The discard pile shows a single face-down card in the viewer's selected deck: the atlas
        // back cell for a custom deck, otherwise CARD_BACK.
        if (!game.discardDeck.isEmpty()) {
            String deckId = ClientCosmeticState.selectedDeck();
            class_2960 atlas = ClientDeckTextures.atlas(deckId);
            if (!"default".equals(deckId) && !ClientDeckTextures.DEFAULT_ATLAS.equals(atlas)) {
                float u0 = 234.0f / 256.0f;
                float u1 = 252.0f / 256.0f;
                float v1 = 32.0f / 128.0f;
                submitCardUv(sink, poseStack, atlas, u0, 0.0f, u1, v1, 1.62f, 0.954f, 0.42f, -0.08f, 0.21f, light);
            } else {
                submitCard(sink, poseStack, CARD_BACK, 1.62f, 0.954f, 0.42f, -0.08f, 0.21f, light);
            }
        }
    }

    /**
     * Draws a card in the viewer's deck. For a custom atlas, rank ordinal picks the column and
     * suit ordinal the row, with each cell CELL_WIDTH by CELL_HEIGHT pixels on an ATLAS_WIDTH by
     * ATLAS_HEIGHT sheet. Rank ordinal 2 with suit ordinal 1 samples u from
     * 2·CELL_WIDTH/ATLAS_WIDTH to 3·CELL_WIDTH/ATLAS_WIDTH and v from CELL_HEIGHT/ATLAS_HEIGHT to
     * 2·CELL_HEIGHT/ATLAS_HEIGHT.
     */
    private static void submitDeckCard(class_11659 sink, class_4587 poseStack, Card card, String deckId,
                                       float x, float y, float z, float rotation, float scale, int light) {
        class_2960 atlas = ClientDeckTextures.atlas(deckId);
        if ("default".equals(deckId) || ClientDeckTextures.DEFAULT_ATLAS.equals(atlas)) {
            submitCard(sink, poseStack, texture(card), x, y, z, rotation, scale, light);
            return;
        }
        float u0 = card.rank.ordinal() * ClientDeckTextures.CELL_WIDTH / (float) DeckCatalog.ATLAS_WIDTH;
        float v0 = card.suit.ordinal() * ClientDeckTextures.CELL_HEIGHT / (float) DeckCatalog.ATLAS_HEIGHT;
        float u1 = (card.rank.ordinal() + 1) * ClientDeckTextures.CELL_WIDTH / (float) DeckCatalog.ATLAS_WIDTH;
        float v1 = (card.suit.ordinal() + 1) * ClientDeckTextures.CELL_HEIGHT / (float) DeckCatalog.ATLAS_HEIGHT;
        submitCardUv(sink, poseStack, atlas, u0, v0, u1, v1, x, y, z, rotation, scale, light);
    }

    /**
     * Default deck: one texture file per card, named by the card's textureFileName().
     */
    private static class_2960 texture(Card card) {
        return Mino.id("textures/card/" + card.textureFileName());
    }

    /**
     * Same texture choice as submitDeckCard, but the deck comes from the card's owner via
     * ClientCosmeticState.deckFor; a null owner forces the default deck.
     */
    private static void submitPlayerCard(class_11659 sink, class_4587 poseStack, Card card,
                                         UUID owner, float x, float y, float z,
                                         float rotation, float scale, int light) {
        String deckId = owner == null ? "default"
                : ClientCosmeticState.deckFor(owner);
        class_2960 atlas = ClientDeckTextures.atlas(deckId);
        if ("default".equals(deckId) || ClientDeckTextures.DEFAULT_ATLAS.equals(atlas)) {
            submitCard(sink, poseStack, texture(card), x, y, z, rotation, scale, light);
            return;
        }
        float u0 = card.rank.ordinal() * ClientDeckTextures.CELL_WIDTH / (float) DeckCatalog.ATLAS_WIDTH;
        float v0 = card.suit.ordinal() * ClientDeckTextures.CELL_HEIGHT / (float) DeckCatalog.ATLAS_HEIGHT;
        float u1 = (card.rank.ordinal() + 1) * ClientDeckTextures.CELL_WIDTH / (float) DeckCatalog.ATLAS_WIDTH;
        float v1 = (card.suit.ordinal() + 1) * ClientDeckTextures.CELL_HEIGHT / (float) DeckCatalog.ATLAS_HEIGHT;
        submitCardUv(sink, poseStack, atlas, u0, v0, u1, v1, x, y, z, rotation, scale, light);
    }

    /**
     * Builds a card as a thin box: a front face at z = 0 facing +z, a back face at z = -0.026
     * facing -z, and four sides, all sampling the u0..u1, v0..v1 cell. Unscaled, the card is 1.04
     * wide and 1.56 tall, so scale 0.235 gives about 0.244 by 0.367.
     */
    private static void submitCardUv(class_11659 sink, class_4587 poseStack, class_2960 texture,
                                     float u0, float v0, float u1, float v1,
                                     float x, float y, float z, float rotation, float scale, int light) {
        // The pose is translated, turned by rotation, tipped by -π/2 to lie flat and scaled
        // uniformly; the matching pop at the end keeps these transforms from carrying over to the
        // next card.
        poseStack.method_22903();
        poseStack.method_46416(x, y, z);
        poseStack.method_22907(class_7833.field_40716.rotation(rotation));
        poseStack.method_22907(class_7833.field_40714.rotation(-1.5707964f));
        poseStack.method_22905(scale, scale, scale);
        sink.method_73483(poseStack, class_12249.method_75990(texture), (pose, buf) -> {
            class_4587 submitPose = new class_4587();
            submitPose.method_34425(pose.method_23761());
            float thickness = -0.026f;
            // Back and side faces are tinted with the opaque color 0xffe2d7ba, while the front
            // keeps -1 and so stays untinted.
            int edgeColor = 0xffe2d7ba;
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, 0.78f, 0.0f, 0.0f, 0.0f, 1.0f, u0, v0, class_4608.field_21444, light, -1);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, -0.78f, 0.0f, 0.0f, 0.0f, 1.0f, u0, v1, class_4608.field_21444, light, -1);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, -0.78f, 0.0f, 0.0f, 0.0f, 1.0f, u1, v1, class_4608.field_21444, light, -1);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, 0.78f, 0.0f, 0.0f, 0.0f, 1.0f, u1, v0, class_4608.field_21444, light, -1);

            // The back face lists its corners in reverse order relative to the front so that it
            // faces -z.
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, 0.78f, thickness, 0.0f, 0.0f, -1.0f, u1, v0, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, -0.78f, thickness, 0.0f, 0.0f, -1.0f, u1, v1, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, -0.78f, thickness, 0.0f, 0.0f, -1.0f, u0, v1, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, 0.78f, thickness, 0.0f, 0.0f, -1.0f, u0, v0, class_4608.field_21444, light, edgeColor);

            // Each side quad spans from z = 0 to the thickness along one edge and reuses that
            // edge's corner UVs.
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, 0.78f, 0.0f, 0.0f, 1.0f, 0.0f, u0, v0, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, 0.78f, 0.0f, 0.0f, 1.0f, 0.0f, u1, v0, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, 0.78f, thickness, 0.0f, 1.0f, 0.0f, u1, v0, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, 0.78f, thickness, 0.0f, 1.0f, 0.0f, u0, v0, class_4608.field_21444, light, edgeColor);

            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, -0.78f, 0.0f, 0.0f, -1.0f, 0.0f, u1, v1, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, -0.78f, 0.0f, 0.0f, -1.0f, 0.0f, u0, v1, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, -0.78f, thickness, 0.0f, -1.0f, 0.0f, u0, v1, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, -0.78f, thickness, 0.0f, -1.0f, 0.0f, u1, v1, class_4608.field_21444, light, edgeColor);

            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, -0.78f, 0.0f, -1.0f, 0.0f, 0.0f, u0, v1, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, 0.78f, 0.0f, -1.0f, 0.0f, 0.0f, u0, v0, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, 0.78f, thickness, -1.0f, 0.0f, 0.0f, u0, v0, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, -0.78f, thickness, -1.0f, 0.0f, 0.0f, u0, v1, class_4608.field_21444, light, edgeColor);

            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, 0.78f, 0.0f, 1.0f, 0.0f, 0.0f, u1, v0, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, -0.78f, 0.0f, 1.0f, 0.0f, 0.0f, u1, v1, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, -0.78f, thickness, 1.0f, 0.0f, 0.0f, u1, v1, class_4608.field_21444, light, edgeColor);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, 0.78f, thickness, 1.0f, 0.0f, 0.0f, u1, v0, class_4608.field_21444, light, edgeColor);
        });
        poseStack.method_22909();
    }

    /**
     * A single untinted front quad over the whole texture (UV 0..1), with the same size and pose
     * as submitCardUv but no thickness.
     */
    private static void submitCard(class_11659 sink, class_4587 poseStack, class_2960 texture,
                                   float x, float y, float z, float rotation, float scale, int light) {
        poseStack.method_22903();
        poseStack.method_46416(x, y, z);
        poseStack.method_22907(class_7833.field_40716.rotation(rotation));
        poseStack.method_22907(class_7833.field_40714.rotation(-1.5707964f));
        poseStack.method_22905(scale, scale, scale);
        sink.method_73483(poseStack, class_12249.method_75990(texture), (pose, buf) -> {
            class_4587 submitPose = new class_4587();
            submitPose.method_34425(pose.method_23761());
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, 0.78f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, class_4608.field_21444, light, -1);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), -0.52f, -0.78f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, class_4608.field_21444, light, -1);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, -0.78f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, class_4608.field_21444, light, -1);
            RenderShim.fillVertEntity(buf, submitPose.method_23760(), 0.52f, 0.78f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, class_4608.field_21444, light, -1);
        });
        poseStack.method_22909();
    }

    public boolean method_3563() {
        return false;
    }

    @Override
    public @NonNull DurakTableRenderState method_74335() {
        return new DurakTableRenderState();
    }

    @Override
    public void method_74331(@NonNull BlockEntityMinoTable blockEntity,
                             @NonNull DurakTableRenderState state, float partialTicks, @NonNull class_243 cameraPos,
                             class_11683.@Nullable class_11792 breakProgress) {
        // The default extraction runs first and fills the inherited fields, such as field_62676,
        // which method_3569 passes on as light.
        class_827.super.method_74331(blockEntity, state, partialTicks, cameraPos, breakProgress);
        state.tableColor = blockEntity.tableColor;
        state.tablePos = blockEntity.method_11016().method_10062();
        // sourceRevision starts at Integer.MIN_VALUE, so the first extraction into a fresh state
        // builds the snapshot; the cache only pays off when the same state object is reused across
        // frames.
        if (state.sourceRevision != blockEntity.renderRevision) {
            // Снимок игры пересобирается только при смене ревизии блока
            state.game = blockEntity.game == null ? null : blockEntity.game.publicView();
            state.sourceRevision = blockEntity.renderRevision;
        }
        state.cursorHittingPile = blockEntity.game != null && BlockMinoTable.Client.isCursorHittingPile();
        state.pileBounds = BlockMinoTable.Client.getPileAabb(blockEntity);
        // Called on every extraction while a game exists; whether a request actually goes out is
        // decided inside requestDurakIfSeated.
        if (blockEntity.game != null) C2SPrivateTableStatePacket.Client.requestDurakIfSeated(state.tablePos, blockEntity.game);
        this.leaderboardRenderer.extract(blockEntity, state.leaderboard, cameraPos);
        // The card item model is re-resolved into the reusable cardItemModel with seed 0 on every
        // frame, even when a custom deck means the talon never draws it.
        this.itemRenderer.method_65598(state.cardItemModel, CARD_STACK_MODEL.get(), class_811.field_4319,
                blockEntity.method_10997(), null, 0);
    }

    /**
     * Per-table data carried from extraction to submission; the fields keep their defaults until
     * method_74331 fills them.
     */
    public static class DurakTableRenderState extends class_11954 {
        public @Nullable CardGame game;
        public int sourceRevision = Integer.MIN_VALUE;
        public class_1767 tableColor = class_1767.field_7942;
        public class_2338 tablePos = class_2338.field_10980;
        public boolean cursorHittingPile;
        /**
         * Empty box until extraction fills it from getPileAabb.
         */
        public class_238 pileBounds = new class_238(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
        public final class_10444 cardItemModel = new class_10444();
        public final TableLeaderboardRenderer.RenderState leaderboard = new TableLeaderboardRenderer.RenderState();
    }
}
