/*
 * Draws a floating leaderboard above a wager table. extract refreshes a per-table RenderState and
 * submit draws from it, so extract must run first. Visibility and camera distance are updated on
 * every extract call. The title and up to three ranked rows are rebuilt only when the leaderboard
 * object, game id, scoring mode or fixed item changes. submit turns the text to the camera and
 * centres each line. It draws nothing beyond 32 blocks or when there are no rows.
 */
package dev.prilalio.durakpp.render;

import dev.prilalio.durakpp.block.WagerTable;
import dev.prilalio.durakpp.profile.GameKind;
import dev.prilalio.durakpp.wager.ClientWagerPolicy;
import dev.prilalio.durakpp.wager.TableLeaderboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_5614;
import net.minecraft.class_765;
import net.minecraft.class_7923;

public final class TableLeaderboardRenderer {
	/**
	 * Must not exceed RANK_COLORS.length, since each row's color is looked up by its rank index.
	 */
	private static final int ENTRY_LIMIT=3;
	/**
	 * 32 blocks squared, i.e. 1024, is compared against squared distance to avoid a square root.
	 */
	private static final double MAX_DISTANCE_SQUARED=32.0*32.0;
	/**
	 * This offset from wagerPos is used both for the camera distance and for the draw translation.
	 */
	private static final double CENTER_X=1.0;
	private static final double CENTER_Y=3.0;
	private static final double CENTER_Z=1.0;
	private static final float TEXT_SCALE=0.027f;
	private static final float TITLE_Y=-21f;
	private static final float FIRST_ROW_Y=-9f;
	private static final float ROW_STEP=11f;
	private static final int NAME_WIDTH=72;
	private static final int ITEM_WIDTH=56;
	private static final int BACKGROUND_COLOR=0xA0100D0A;
	private static final int TITLE_COLOR=0xFFFFE7A0;
	private static final int[] RANK_COLORS={0xFFFFD54F,0xFFE0E0E0,0xFFCD7F32};

	private final class_327 font;

	public TableLeaderboardRenderer(class_5614.class_5615 context){
		this.font=context.comp_4540();
	}

	/**
	 * Shown while the server's displayRating is on. Where wagering applies to the table's game the
	 * top 3 are ranked by items won (the fixed item alone under a fixed-item policy), otherwise by
	 * wins. Rows are rebuilt only when the synced leaderboard or the policy changes.
	 */
	public void extract(WagerTable table,RenderState state,class_243 cameraPosition){
		ClientWagerPolicy.Snapshot policy=ClientWagerPolicy.get();
		TableLeaderboard leaderboard=table.leaderboard();
		state.visible=policy.displayRating()&&leaderboard!=null;
		if(!state.visible)
			return;
		// Distance is measured from the camera to wagerPos offset by (1,3,1), and it is recomputed
		// even when the rows are cached.
		state.distanceToCameraSquared=cameraPosition.method_1025(class_243.method_49273(table.wagerPos(),CENTER_X,CENTER_Y,CENTER_Z));
		class_2960 gameId=table.wagerGameId();
		boolean useWagerScore=policy.enabled()&&policy.allowedGameIds().contains(gameId);
		Optional<class_2960> fixedItem=useWagerScore ? policy.fixedItem() : Optional.empty();
		// The leaderboard is compared by reference, so rows are rebuilt whenever the table hands
		// back a different leaderboard object.
		if(leaderboard==state.cachedLeaderboard&&gameId.equals(state.cachedGameId)&&useWagerScore==state.cachedUseWagerScore&&fixedItem.equals(state.cachedFixedItem))
			return;
		state.cachedLeaderboard=leaderboard;
		state.cachedGameId=gameId;
		state.cachedUseWagerScore=useWagerScore;
		state.cachedFixedItem=fixedItem;
		// If no playable game kind has this id, the title falls back to the literal id string.
		String gameKey=GameKind.PLAYABLE.stream().filter(kind->kind.id().equals(gameId)).map(GameKind::translationKey).findFirst().orElse(null);
		state.title=class_2561.method_43469("gui.durakpp.leaderboard.title",gameKey==null ? class_2561.method_43470(gameId.toString()) : class_2561.method_43471(gameKey));
		List<TableLeaderboard.Entry> top=useWagerScore ? leaderboard.topByWagers(ENTRY_LIMIT,fixedItem) : leaderboard.topByWins(ENTRY_LIMIT);
		List<Line> rows=new ArrayList<>();
		for(TableLeaderboard.Entry entry:top){
			// Row format example: "1. Name  " followed by the wins text. In wager mode it also
			// gets "  12.3k " and then the item name, or the generic items label when no item is
			// fixed.
			class_5250 text=class_2561.method_43470((rows.size()+1)+". "+truncate(entry.playerName(),NAME_WIDTH)+"  ")
				.method_10852(class_2561.method_43469("gui.durakpp.leaderboard.wins",compact(entry.wins())));
			if(useWagerScore)
				text.method_27693("  "+compact(entry.wagerScore(fixedItem))+" ").method_10852(fixedItem.map(this::fixedItemName)
					.orElseGet(()->class_2561.method_43471("gui.durakpp.leaderboard.items")));
			// rows.size() before the add equals rank minus one, so rank 1 takes RANK_COLORS[0].
			rows.add(new Line(text,RANK_COLORS[rows.size()]));
		}
		state.rows=List.copyOf(rows);
	}

	public void submit(RenderState state,int packedLight,class_4587 stack,class_11659 sink,class_12075 camera){
		// When the row list is empty, even the title is skipped.
		if(!state.visible||state.rows.isEmpty()||state.distanceToCameraSquared>MAX_DISTANCE_SQUARED)
			return;
		packedLight=class_765.method_62228(packedLight,8);
		stack.method_22903();
		stack.method_22904(CENTER_X,CENTER_Y,CENTER_Z);
		stack.method_22907(camera.field_63081);
		// The Y scale is negated, so larger y values sit lower on screen. The title is at -21 and
		// rows at -9, 2 and 13.
		stack.method_22905(TEXT_SCALE,-TEXT_SCALE,TEXT_SCALE);
		submitLine(sink,stack,state.title,TITLE_Y,TITLE_COLOR,packedLight);
		for(int index=0;index<state.rows.size();index++){
			Line row=state.rows.get(index);
			submitLine(sink,stack,row.text(),FIRST_ROW_Y+index*ROW_STEP,row.color(),packedLight);
		}
		stack.method_22909();
	}

	private void submitLine(class_11659 sink,class_4587 stack,class_2561 text,float y,int color,int packedLight){
		class_5481 visualText=text.method_30937();
		// Shifting left by half the text width centres each line on the table's axis.
		float x=-font.method_30880(visualText)/2f;
		sink.method_73478(stack,x,y,visualText,true,class_327.class_6415.field_33993,packedLight,color,BACKGROUND_COLOR,0);
	}

	private class_2561 fixedItemName(class_2960 itemId){
		// An id missing from the item registry is shown as its raw id string, truncated to
		// ITEM_WIDTH like a registered name.
		String name=class_7923.field_41178.method_17966(itemId)
			.map(item->item.method_63680().getString())
			.orElse(itemId.toString());
		return class_2561.method_43470(truncate(name,ITEM_WIDTH));
	}

	private String truncate(String value,int maxWidth){
		if(font.method_1727(value)<=maxWidth)
			return value;
		String ellipsis="...";
		// Cuts the text to the width left after the ellipsis, clamped at 0, then appends "...".
		// Very narrow limits may therefore leave only "...".
		return font.method_27523(value,Math.max(0,maxWidth-font.method_1727(ellipsis)))+ellipsis;
	}

	/**
	 * Values below 10,000, including negatives, are printed in full. Otherwise the value is
	 * divided by 1000 per suffix step. 12345 becomes 12.345, printed as "12.3k"; 250000 becomes
	 * "250k"; 1500000 becomes "1.50M". Past Q the division stops, so 10^18 prints as "1000Q".
	 */
	private static String compact(long value){
		if(value<10_000L)
			return Long.toString(value);
		String[] suffixes={"k","M","B","T","Q"};
		double scaled=value;
		int suffix=-1;
		while(scaled>=1000.0&&suffix+1<suffixes.length){
			scaled/=1000.0;
			suffix++;
		}
		String pattern=scaled>=100.0 ? "%.0f%s" : scaled>=10.0 ? "%.1f%s" : "%.2f%s";
		return String.format(Locale.ROOT,pattern,scaled,suffixes[Math.max(0,suffix)]);
	}

	private record Line(class_2561 text,int color){}

	/**
	 * Mutable per-table state. The null cachedLeaderboard never matches a non-null leaderboard, so
	 * the first visible extract always builds the rows.
	 */
	public static final class RenderState {
		private boolean visible;
		private class_2561 title=class_2561.method_43473();
		private List<Line> rows=List.of();
		private double distanceToCameraSquared;
		private TableLeaderboard cachedLeaderboard;
		private class_2960 cachedGameId=class_2960.method_60655("durakpp","uncached");
		private boolean cachedUseWagerScore;
		private Optional<class_2960> cachedFixedItem=Optional.empty();
	}
}
