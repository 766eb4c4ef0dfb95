/*
 * Renders a hand of cards for an item stack bound to a card game. Extraction follows the stack's
 * binding to the table, then to the table's game and then to the bearer's player entry. It
 * captures that player's visible hand size, whether it is their turn, a model resolved from a
 * placeholder item and the bearer's deck atlas. Rendering draws one card per card in the hand,
 * fanned by a fixed offset, and adds an animated arrow that faces the camera when it is the
 * owner's turn. A null state from extraction makes rendering a no-op.
 */
package dev.prilalio.durakpp.render;

import com.mojang.serialization.MapCodec;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityMinoTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.cosmetic.ClientCosmeticState;
import dev.prilalio.durakpp.cosmetic.ClientDeckTextures;
import dev.prilalio.durakpp.game.CardPlayer;
import dev.prilalio.durakpp.item.ItemHandCards;
import dev.prilalio.durakpp.platform.RegistryObject;

import java.util.function.Consumer;

import net.minecraft.class_10444;
import net.minecraft.class_10515;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Matrix3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class HandCardsSpecialRenderer implements class_10515<HandCardsSpecialRenderer.HandCardRenderState> {
	/**
	 * Returns null when any link is missing: no binding component, no client level, no table block
	 * entity at the core position, no running game, or a bearer id that matches no player.
	 */
	@Override @Nullable public HandCardRenderState method_65695(@NonNull class_1799 stack){
		ItemHandCards.CardGameBindingComponent gameBinding=stack.method_58694(Mino.DATA_COMPONENT_TYPE_CARD_GAME_BINDING.get());
		if(gameBinding==null)
			return null;
		class_2338 tablePos=gameBinding.tablePos();
		class_638 level=class_310.method_1551().field_1687;
		if(level==null)
			return null;
		class_2680 blockState=level.method_8320(tablePos);
		// The binding may name any block of the table, so the block entity is looked up at the
		// position getCore returns for that block state.
		tablePos=BlockMinoTable.getCore(blockState,tablePos);
		if(level.method_8321(tablePos) instanceof BlockEntityMinoTable tableEntity){
			if(tableEntity.game==null)
				return null;
			// Players are matched by UUID against the bearer id, and the first match is used.
			CardPlayer realPlayer=tableEntity.game.players.stream().filter(p->p.uuid.equals(gameBinding.bearerId())).findFirst().orElse(null);
			if(realPlayer==null)
				return null;
			class_10444 cardItemModel=new class_10444();
			// The placeholder stack's model is resolved into a fresh model instance on every
			// extraction.
			class_310.method_1551().method_65386().method_65598(cardItemModel, HAND_CARDS_MODEL_PLACEHOLDER.get(), class_811.field_4315,null,null,0);
			String deckId=ClientCosmeticState.deckFor(gameBinding.bearerId());
			class_2960 atlas=ClientDeckTextures.atlas(deckId);
			// A deck counts as custom only if its id is not "default" and its atlas differs from
			// DEFAULT_ATLAS. A non-default id that resolves to the default atlas still draws the
			// item model.
			boolean custom=!"default".equals(deckId)&&!ClientDeckTextures.DEFAULT_ATLAS.equals(atlas);
			// Whose turn it is comes from comparing the game's currentPlayerIndex with this
			// player's index in the players list.
			return new HandCardRenderState(realPlayer.visibleHandSize(),tableEntity.game.currentPlayerIndex==tableEntity.game.players.indexOf(realPlayer),cardItemModel, atlas, custom);
		}
		return null;
	}

	/**
	 * Stateless. The unit codec encodes no fields, and each bake returns a new renderer.
	 */
	public record Unbaked() implements class_10515.class_10516{
		public static final MapCodec<Unbaked> MAP_CODEC=MapCodec.unit(Unbaked::new);

		@Override public @NonNull class_10515<HandCardRenderState> method_65698(class_10515.@NonNull class_11695 context){
			return new HandCardsSpecialRenderer();
		}

		@Override public @NonNull MapCodec<? extends class_10515.class_10516> method_65696(){
			return MAP_CODEC;
		}
	}

	@Override public void method_65694(@Nullable HandCardRenderState state, @NonNull class_811 displayContext, @NonNull class_4587 poseStack, @NonNull class_11659 sink, int packedLight, int packedOverlay, boolean hasFoil, int outlineColor){
		if(state==null)
			return;
		poseStack.method_22903();
		poseStack.method_22904(.4, .65, .65);
		poseStack.method_22907(class_7833.field_40718.rotationDegrees(-20));
		poseStack.method_22907(class_7833.field_40714.rotationDegrees(30f));
		// Each card is shifted by (0, .1, .08) from the one before. With a hand of 3, the last
		// card sits .2 up and .16 forward of the first. A hand of 0 draws no cards, but the arrow
		// can still appear.
		for(int k=0; k<state.handSize; k++){
			if(state.customDeck)
				submitCustomBack(state.deckAtlas,poseStack,sink,packedLight,packedOverlay);
			else
				state.cardItemModel.method_65604(poseStack,sink,packedLight,packedOverlay,0);
			poseStack.method_22904(0,.1,.08);
		}
		// The arrow gets its own nested pose so its offset and rotation do not reach the outer
		// pose, which is popped at the end.
		if(state.isOwnerCurrentlyInTurn){
			poseStack.method_22903();
			poseStack.method_22904(0,.3,.3);
			poseStack.method_22907(class_7833.field_40714.rotationDegrees(-110f));
			sink.method_73483(poseStack,class_12249.method_75990(Mino.id("textures/gui/arrow_down.png")),(pose,buffer)->{
				class_4184 camera=class_310.method_1551().field_1773.method_19418();
				Matrix3f cameraRotMat=new Matrix3f();
				camera.method_23767().get(cameraRotMat);
				// Face the camera by replacing the pose rotation with the camera rotation.
				pose.method_23761().set3x3(cameraRotMat).scale(0.2f,0.2f,1f);
				// The normal matrix is reset because every arrow vertex supplies the fixed normal
				// (0,1,0).
				pose.method_23762().identity();

				// Account for animation time.
				float frameStart=(int)(System.currentTimeMillis()/100 % 5)*0.2f;
				// The texture is treated as 5 frames stacked vertically, each shown for 100 ms.
				// For example, at 1234 ms, 12 % 5 = 2 gives V from 0.4 to 0.6.
				float frameEnd=frameStart+0.2f;
				// The quad spans -1 to 1 on both axes. After the 0.2 scale that is 0.4 units
				// across, with corners ordered top-left, bottom-left, bottom-right, top-right.
				buffer.method_56824(pose,-1f,1f,0f).method_60831(pose,0,1.0f,0.0f).method_22913(0f,frameStart).method_22922(class_4608.field_21444).method_60803(packedLight).method_39415(-1);
				buffer.method_56824(pose,-1f,-1f,0f).method_60831(pose,0,1.0f,0.0f).method_22913(0f,frameEnd).method_22922(class_4608.field_21444).method_60803(packedLight).method_39415(-1);
				buffer.method_56824(pose,1f,-1f,0f).method_60831(pose,0,1.0f,0.0f).method_22913(1f,frameEnd).method_22922(class_4608.field_21444).method_60803(packedLight).method_39415(-1);
				buffer.method_56824(pose,1f,1f,0f).method_60831(pose,0,1.0f,0.0f).method_22913(1f,frameStart).method_22922(class_4608.field_21444).method_60803(packedLight).method_39415(-1);
			});
			poseStack.method_22909();
		}
		poseStack.method_22909();
	}

	// Submits the back of a card from a custom deck atlas directly. The card mesh
	// spans (0,0)-(0.65,1) and is mapped onto the back-face strip of the atlas.
	private static void submitCustomBack(class_2960 atlas, class_4587 poseStack, class_11659 sink, int light, int overlay){
		final float BACK_U=0.914062500f, BACK_U_END=0.984375000f, BACK_V_END=0.25f;
		// The vertices go (0,0), (0,1), (0.65,1), (0.65,0) with normal +Z. V runs from 0 at the
		// bottom edge to BACK_V_END at the top edge.
		sink.method_73483(poseStack,class_12249.method_75990(atlas),(pose,buffer)->
			buffer.method_56824(pose,0f,0f,0f).method_60831(pose,0f,0f,1f).method_22913(BACK_U,0f).method_22922(overlay).method_60803(light).method_39415(-1)
			.method_56824(pose,0f,1f,0f).method_60831(pose,0f,0f,1f).method_22913(BACK_U,BACK_V_END).method_22922(overlay).method_60803(light).method_39415(-1)
			.method_56824(pose,0.65f,1f,0f).method_60831(pose,0f,0f,1f).method_22913(BACK_U_END,BACK_V_END).method_22922(overlay).method_60803(light).method_39415(-1)
			.method_56824(pose,0.65f,0f,0f).method_60831(pose,0f,0f,1f).method_22913(BACK_U_END,0f).method_22922(overlay).method_60803(light).method_39415(-1)
		);
	}

	/**
	 * Supplies a stack of ITEM_HAND_CARDS_NO_BEWLR, whose model extraction resolves whenever no
	 * custom deck applies.
	 */
	private static final RegistryObject<class_1799> HAND_CARDS_MODEL_PLACEHOLDER = new RegistryObject<>(() -> new class_1799(Mino.ITEM_HAND_CARDS_NO_BEWLR.get()));

	public record HandCardRenderState(int handSize,boolean isOwnerCurrentlyInTurn,class_10444 cardItemModel,class_2960 deckAtlas,boolean customDeck) {}

	/**
	 * Contributes no points to the output consumer.
	 */
	@Override public void method_72175(@NonNull Consumer<Vector3fc> output){}
}
