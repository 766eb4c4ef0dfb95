/*
 * Draws a chess table block: a leaderboard and colored frame first, then, when a game is stored,
 * an 8 by 8 checkered board, an optional highlighted square and a solid model for every occupied
 * square. The extract method copies the game, selection, table color and leaderboard data from the
 * block entity into a State, and the submit method reads only that State. Each piece is built from
 * octagonal frusta, boxes and tapered boxes, and all of them reduce to four-vertex faces written
 * by face. Every height and radius is a multiple of the cell size, so the models scale with the
 * board.
 */
package dev.prilalio.durakpp.render;

import dev.prilalio.durakpp.Mino;
import dev.prilalio.durakpp.block.BlockEntityChessTable;
import dev.prilalio.durakpp.block.BlockMinoTable;
import dev.prilalio.durakpp.chess.ChessGame;
import dev.prilalio.durakpp.platform.multiver.RenderShim;

import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1767;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Renders chess pieces as generated three-dimensional faceted forms on the shared colored game
 * table.
 */
public final class BlockEntityChessTableRenderer
        implements class_827<BlockEntityChessTable, BlockEntityChessTableRenderer.State> {
  /**
   * One texture serves every face; faces differ only by the color value passed with each vertex.
   */
  private static final class_2960 PIXEL =
      Mino.vanillaId("textures/block/white_concrete.png");
  /**
   * Sets both the number of board rows and columns and the number of sides of every frustum ring,
   * so changing it alters the board and the piece facets together.
   */
  private static final int SIDES = 8;
  /**
   * Unit-circle points at 45 degree steps, filled once by the static block; index 2 gives about 0
   * in X and 1 in Z.
   */
  private static final float[] RING_X = new float[SIDES];
  private static final float[] RING_Z = new float[SIDES];

  static {
    for (int i = 0; i < SIDES; i++) {
      double angle = Math.PI * 2.0 * i / SIDES;
      RING_X[i] = (float) Math.cos(angle);
      RING_Z[i] = (float) Math.sin(angle);
    }
  }

  /**
   * Built from the same context and used by both the extract and submit steps.
   */
  private final TableLeaderboardRenderer leaderboardRenderer;

  public BlockEntityChessTableRenderer(class_5614.class_5615 context) {
    leaderboardRenderer = new TableLeaderboardRenderer(context);
  }

  /**
   * Works from the State alone; the leaderboard and frame are submitted even when no game is
   * stored, and the board and pieces only when one is.
   */
  @Override
  public void method_3569(
      @NonNull State state,
      @NonNull class_4587 poseStack,
      @NonNull class_11659 buffers,
      @NonNull class_12075 camera) {
    leaderboardRenderer.submit(state.leaderboard, state.field_62676, poseStack, buffers, camera);
    ColoredTableFrameRenderer.submit(state.tableColor, state.field_62676, poseStack, buffers);
    ChessGame game = state.game;
    if (game == null) {
      return;
    }

    // With a 0.08 margin on both sides the board spans 0.08 to 1.92, so each of the eight cells is
    // (2 - 0.16) / 8 = 0.23 wide.
    float margin = 0.08F;
    float cell = (2.0F - margin * 2.0F) / SIDES;
    // Height of the board surface; the highlight and pieces are raised 0.002 and 0.004 above it so
    // they do not share a plane with the squares.
    float y = 0.9396875F;
    // These values are read into locals now, so the callback uses them as they are at this point,
    // whatever happens to the State before the callback runs.
    int selected = state.selected;
    int light = state.field_62676;
    // The squares, highlight and pieces all go through this one submission with a single texture,
    // and the callback writes their vertices.
    buffers.method_73483(
        poseStack,
        class_12249.method_75994(PIXEL),
        (command, vertices) -> {
          // The callback builds its own pose from the command and passes that pose to every face
          // it writes.
          class_4587 local = new class_4587();
          local.method_34425(command.method_23761());
          class_4587.class_4665 pose = local.method_23760();

          // z is the row and x the column, the same layout the selection index uses.
          for (int z = 0; z < SIDES; z++) {
            for (int x = 0; x < SIDES; x++) {
              float minX = margin + x * cell;
              float minZ = margin + z * cell;
              // Operator precedence makes this (x + z) & 1, so squares whose coordinates sum to an
              // even number, such as (0,0) and (1,1), take the first color and the rest the
              // second.
              quad(
                  vertices,
                  pose,
                  minX,
                  minZ,
                  minX + cell,
                  minZ + cell,
                  y,
                  light,
                  (x + z & 1) == 0 ? 0xfff0d9b5 : 0xff6c4630);
            }
          }
          // A negative value, such as the State default of -1, means no selection; index 19 gives
          // x = 19 % 8 = 3 and z = 19 / 8 = 2.
          if (selected >= 0) {
            int x = selected % SIDES;
            int z = selected / SIDES;
            float minX = margin + x * cell;
            float minZ = margin + z * cell;
            // The highlight is inset 0.012 from each edge of its cell, leaving a rim of the
            // square's own color visible around it.
            quad(
                vertices,
                pose,
                minX + 0.012F,
                minZ + 0.012F,
                minX + cell - 0.012F,
                minZ + cell - 0.012F,
                y + 0.002F,
                light,
                0xffedc531);
          }
          // Pieces come last, after the squares and highlight, one for each non-empty square the
          // game reports at column x and row z.
          for (int z = 0; z < SIDES; z++) {
            for (int x = 0; x < SIDES; x++) {
              ChessGame.Piece piece = game.at(x, z);
              if (piece != ChessGame.Piece.EMPTY) {
                // Centers fall half a cell past each cell's start; column 0 gives 0.08 + 0.5 *
                // 0.23 = 0.195.
                float centerX = margin + (x + 0.5F) * cell;
                float centerZ = margin + (z + 0.5F) * cell;
                drawPiece(vertices, pose, piece, centerX, centerZ, cell, y + 0.004F, light);
              }
            }
          }
        });
  }

  /**
   * Picks a palette by piece color, always draws the shared base, then adds the body for the piece
   * type, centered at (x, z) with base as the bottom height.
   */
  private static void drawPiece(
      class_4588 vertices,
      class_4587.class_4665 pose,
      ChessGame.Piece piece,
      float x,
      float z,
      float cell,
      float base,
      int light) {
    Palette palette =
        piece.color() == ChessGame.Color.WHITE
            ? new Palette(0xfff0e3c1, 0xfffff8df, 0xff8a7051, 0xff5c4632)
            : new Palette(0xff3a2b25, 0xff75604d, 0xff171310, 0xffd6a84e);
    drawBase(vertices, pose, x, z, cell, base, palette, light);
    // Any type reaching the empty default branch shows only the base.
    switch (piece.type()) {
      case PAWN -> drawPawn(vertices, pose, x, z, cell, base, palette, light);
      case ROOK -> drawRook(vertices, pose, x, z, cell, base, palette, light);
      // The knight alone takes a direction: -1 for white and 1 for black, which flips the sign of
      // its z offsets so the two sides' heads point opposite ways.
      case KNIGHT -> drawKnight(vertices, pose, x, z, cell, base, palette, light,
          piece.color() == ChessGame.Color.WHITE ? -1.0F : 1.0F);
      case BISHOP -> drawBishop(vertices, pose, x, z, cell, base, palette, light);
      case QUEEN -> drawQueen(vertices, pose, x, z, cell, base, palette, light);
      case KING -> drawKing(vertices, pose, x, z, cell, base, palette, light);
      default -> {
      }
    }
  }

  /**
   * Four stacked frusta reaching 0.22 of a cell; every piece body starts at 0.20, just below that
   * top, so the parts overlap with no gap.
   */
  private static void drawBase(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float x,
      float z,
      float cell,
      float base,
      Palette p,
      int light) {
    // The widest tier, radius 0.38 of a cell, spans 0.76 of the cell's width and leaves a gap
    // between neighbouring pieces.
    frustum(vertices, pose, x, z, base, base + cell * 0.070F, cell * 0.380F,
        cell * 0.380F, p.shadow, light);
    frustum(vertices, pose, x, z, base + cell * 0.070F, base + cell * 0.150F,
        cell * 0.380F, cell * 0.320F, p.body, light);
    frustum(vertices, pose, x, z, base + cell * 0.150F, base + cell * 0.180F,
        cell * 0.330F, cell * 0.310F, p.accent, light);
    frustum(vertices, pose, x, z, base + cell * 0.180F, base + cell * 0.220F,
        cell * 0.300F, cell * 0.250F, p.highlight, light);
  }

  /**
   * A narrowing stem and a collar, then two frusta that widen to 0.22 and close to 0.09 for the
   * head; the collar starts at 0.44, inside the stem's 0.46 top, so no gap shows between tiers.
   */
  private static void drawPawn(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float x,
      float z,
      float cell,
      float base,
      Palette p,
      int light) {
    frustum(vertices, pose, x, z, base + cell * 0.200F, base + cell * 0.460F,
        cell * 0.190F, cell * 0.110F, p.body, light);
    frustum(vertices, pose, x, z, base + cell * 0.440F, base + cell * 0.510F,
        cell * 0.130F, cell * 0.130F, p.accent, light);
    frustum(vertices, pose, x, z, base + cell * 0.500F, base + cell * 0.640F,
        cell * 0.120F, cell * 0.220F, p.highlight, light);
    frustum(vertices, pose, x, z, base + cell * 0.640F, base + cell * 0.770F,
        cell * 0.220F, cell * 0.090F, p.body, light);
  }

  /**
   * A slightly narrowing square tower, a wider cap slab, then four merlons at the cap's corners.
   */
  private static void drawRook(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float x,
      float z,
      float cell,
      float base,
      Palette p,
      int light) {
    taperedBox(vertices, pose, x, z, cell * 0.220F, cell * 0.220F,
        base + cell * 0.200F, x, z, cell * 0.200F, cell * 0.200F,
        base + cell * 0.650F, p.body, light);
    box(vertices, pose, x - cell * 0.290F, base + cell * 0.630F,
        z - cell * 0.290F, x + cell * 0.290F, base + cell * 0.750F,
        z + cell * 0.290F, p.accent, light);
    // Merlons sit at plus or minus 0.2 of a cell on both axes and are 0.19 wide, so their outer
    // edges reach 0.295, just past the cap's 0.29.
    float offset = cell * 0.200F;
    float size = cell * 0.095F;
    for (int dx = -1; dx <= 1; dx += 2) {
      for (int dz = -1; dz <= 1; dz += 2) {
        float cx = x + dx * offset;
        float cz = z + dz * offset;
        box(vertices, pose, cx - size, base + cell * 0.730F, cz - size,
            cx + size, base + cell * 0.970F, cz + size, p.body, light);
      }
    }
  }

  /**
   * A collar, a neck leaning toward the facing side, a head block, a muzzle further forward, two
   * ears and a thin mane behind; direction multiplies every z offset.
   */
  private static void drawKnight(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float x,
      float z,
      float cell,
      float base,
      Palette p,
      int light,
      float direction) {
    frustum(vertices, pose, x, z, base + cell * 0.200F, base + cell * 0.320F,
        cell * 0.270F, cell * 0.210F, p.accent, light);
    // The neck's bottom is centered 0.04 of a cell behind the piece center and its top 0.16 ahead,
    // so taperedBox shifts the top rectangle to make the lean.
    taperedBox(vertices, pose, x, z - direction * cell * 0.040F,
        cell * 0.200F, cell * 0.190F, base + cell * 0.290F,
        x, z + direction * cell * 0.160F, cell * 0.160F, cell * 0.150F,
        base + cell * 0.780F, p.body, light);
    // For white, direction -1 puts the head at z - 0.16 * cell and the muzzle at z - 0.35 * cell,
    // toward negative z.
    float headZ = z + direction * cell * 0.160F;
    box(vertices, pose, x - cell * 0.200F, base + cell * 0.640F,
        headZ - cell * 0.180F, x + cell * 0.200F, base + cell * 0.900F,
        headZ + cell * 0.180F, p.highlight, light);
    float muzzleZ = z + direction * cell * 0.350F;
    box(vertices, pose, x - cell * 0.150F, base + cell * 0.590F,
        muzzleZ - cell * 0.110F, x + cell * 0.150F, base + cell * 0.750F,
        muzzleZ + cell * 0.110F, p.body, light);
    // Ears sit 0.105 of a cell to each side of center and rise to 1.05 of a cell, the highest
    // point of the knight.
    float earZ = z + direction * cell * 0.060F;
    for (int side = -1; side <= 1; side += 2) {
      float earX = x + side * cell * 0.105F;
      box(vertices, pose, earX - cell * 0.045F, base + cell * 0.880F,
          earZ - cell * 0.055F, earX + cell * 0.045F, base + cell * 1.050F,
          earZ + cell * 0.055F, p.accent, light);
    }
    // The mane lies on the side away from the head, 0.0625 of a cell back from center, 0.46 wide
    // and only 0.055 deep.
    float maneZ = z - direction * cell * 0.0625F;
    box(vertices, pose, x - cell * 0.230F, base + cell * 0.440F,
        maneZ - cell * 0.027500F, x + cell * 0.230F, base + cell * 0.760F,
        maneZ + cell * 0.027500F, p.accent, light);
  }

  /**
   * A narrowing stem, a collar, a head that widens upward from 0.13 to 0.21, a band, then a cone
   * closing to 0.025 of a cell as the tip.
   */
  private static void drawBishop(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float x,
      float z,
      float cell,
      float base,
      Palette p,
      int light) {
    frustum(vertices, pose, x, z, base + cell * 0.200F, base + cell * 0.590F,
        cell * 0.200F, cell * 0.100F, p.body, light);
    frustum(vertices, pose, x, z, base + cell * 0.560F, base + cell * 0.670F,
        cell * 0.230F, cell * 0.210F, p.accent, light);
    frustum(vertices, pose, x, z, base + cell * 0.660F, base + cell * 0.880F,
        cell * 0.130F, cell * 0.210F, p.highlight, light);
    frustum(vertices, pose, x, z, base + cell * 0.860F, base + cell * 0.910F,
        cell * 0.210F, cell * 0.180F, p.accent, light);
    frustum(vertices, pose, x, z, base + cell * 0.900F, base + cell * 1.100F,
        cell * 0.180F, cell * 0.025F, p.body, light);
  }

  /**
   * Stem, collar and crown ring, then six posts around the crown, each topped by a small frustum.
   */
  private static void drawQueen(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float x,
      float z,
      float cell,
      float base,
      Palette p,
      int light) {
    frustum(vertices, pose, x, z, base + cell * 0.200F, base + cell * 0.640F,
        cell * 0.210F, cell * 0.105F, p.body, light);
    frustum(vertices, pose, x, z, base + cell * 0.610F, base + cell * 0.730F,
        cell * 0.270F, cell * 0.250F, p.accent, light);
    frustum(vertices, pose, x, z, base + cell * 0.720F, base + cell * 0.880F,
        cell * 0.250F, cell * 0.220F, p.highlight, light);
    // Posts are 60 degrees apart at radius 0.22 of a cell; post 0 sits at (x + 0.22 * cell, z) and
    // post 3 directly opposite.
    for (int i = 0; i < 6; i++) {
      double angle = Math.PI * 2.0 * i / 6.0;
      float px = x + (float) Math.cos(angle) * cell * 0.220F;
      float pz = z + (float) Math.sin(angle) * cell * 0.220F;
      box(vertices, pose, px - cell * 0.045F, base + cell * 0.840F,
          pz - cell * 0.045F, px + cell * 0.045F, base + cell * 1.080F,
          pz + cell * 0.045F, p.body, light);
      // Each tip is centered on its post's px and pz, not on the piece center.
      frustum(vertices, pose, px, pz, base + cell * 1.050F,
          base + cell * 1.150F, cell * 0.070F, cell * 0.045F, p.accent, light);
    }
  }

  /**
   * Stem, collar, head and cap, then a cross of two thin boxes reaching 1.31 of a cell, taller
   * than any other piece.
   */
  private static void drawKing(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float x,
      float z,
      float cell,
      float base,
      Palette p,
      int light) {
    frustum(vertices, pose, x, z, base + cell * 0.200F, base + cell * 0.700F,
        cell * 0.220F, cell * 0.110F, p.body, light);
    frustum(vertices, pose, x, z, base + cell * 0.670F, base + cell * 0.800F,
        cell * 0.280F, cell * 0.240F, p.accent, light);
    frustum(vertices, pose, x, z, base + cell * 0.790F, base + cell * 0.990F,
        cell * 0.140F, cell * 0.170F, p.highlight, light);
    frustum(vertices, pose, x, z, base + cell * 0.970F, base + cell * 1.040F,
        cell * 0.170F, cell * 0.100F, p.body, light);
    // The upright bar is 0.11 wide and the crossbar 0.4 wide, both 0.104 deep, so the cross lies
    // in the x-y plane and faces along z.
    box(vertices, pose, x - cell * 0.055F, base + cell * 1.000F,
        z - cell * 0.052F, x + cell * 0.055F, base + cell * 1.310F,
        z + cell * 0.052F, p.accent, light);
    box(vertices, pose, x - cell * 0.200F, base + cell * 1.110F,
        z - cell * 0.052F, x + cell * 0.200F, base + cell * 1.210F,
        z + cell * 0.052F, p.accent, light);
  }

  /**
   * Emits an eight-sided shell between two horizontal rings plus a top cap, with no bottom face; a
   * zero radius at either height shrinks that end to a point.
   */
  private static void frustum(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float x,
      float z,
      float yLow,
      float yHigh,
      float radiusLow,
      float radiusHigh,
      int color,
      int light) {
    // Each segment joins ring points i and next, wrapping from 7 back to 0.
    for (int i = 0; i < SIDES; i++) {
      int next = (i + 1) % SIDES;
      float ax = x + RING_X[i] * radiusLow;
      float az = z + RING_Z[i] * radiusLow;
      float bx = x + RING_X[next] * radiusLow;
      float bz = z + RING_Z[next] * radiusLow;
      float cx = x + RING_X[i] * radiusHigh;
      float cz = z + RING_Z[i] * radiusHigh;
      float dx = x + RING_X[next] * radiusHigh;
      float dz = z + RING_Z[next] * radiusHigh;
      // Adding two adjacent unit vectors points at the middle of the segment; 45 degrees apart,
      // the sum has length 2 cos(22.5°), about 1.848, never zero, so the division is defined. The
      // normal stays horizontal even when the radii differ.
      float nx = RING_X[i] + RING_X[next];
      float nz = RING_Z[i] + RING_Z[next];
      float inverseLength = (float) (1.0 / Math.sqrt(nx * nx + nz * nz));
      face(
          vertices,
          pose,
          ax,
          yLow,
          az,
          bx,
          yLow,
          bz,
          dx,
          yHigh,
          dz,
          cx,
          yHigh,
          cz,
          nx * inverseLength,
          0.0F,
          nz * inverseLength,
          color,
          light);
      // This cap face starts and ends at the center, so two corners coincide and it draws as a
      // triangle; the eight of them fill the top ring.
      face(
          vertices,
          pose,
          x,
          yHigh,
          z,
          cx,
          yHigh,
          cz,
          dx,
          yHigh,
          dz,
          x,
          yHigh,
          z,
          0.0F,
          1.0F,
          0.0F,
          color,
          light);
    }
  }

  /**
   * Emits four sides and the top of a box whose bottom and top rectangles may differ in size and
   * center, with no bottom face; normals stay axis-aligned even when the sides lean.
   */
  private static void taperedBox(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float xLow,
      float zLow,
      float radiusXLow,
      float radiusZLow,
      float yLow,
      float xHigh,
      float zHigh,
      float radiusXHigh,
      float radiusZHigh,
      float yHigh,
      int color,
      int light) {
    // Low and high corners are each center minus or plus its half-width on that axis.
    float lx0 = xLow - radiusXLow;
    float lx1 = xLow + radiusXLow;
    float lz0 = zLow - radiusZLow;
    float lz1 = zLow + radiusZLow;
    float hx0 = xHigh - radiusXHigh;
    float hx1 = xHigh + radiusXHigh;
    float hz0 = zHigh - radiusZHigh;
    float hz1 = zHigh + radiusZHigh;
    face(
        vertices,
        pose,
        lx0,
        yLow,
        lz0,
        lx1,
        yLow,
        lz0,
        hx1,
        yHigh,
        hz0,
        hx0,
        yHigh,
        hz0,
        0.0F,
        0.0F,
        -1.0F,
        color,
        light);
    face(
        vertices,
        pose,
        lx1,
        yLow,
        lz1,
        lx0,
        yLow,
        lz1,
        hx0,
        yHigh,
        hz1,
        hx1,
        yHigh,
        hz1,
        0.0F,
        0.0F,
        1.0F,
        color,
        light);
    face(
        vertices,
        pose,
        lx0,
        yLow,
        lz1,
        lx0,
        yLow,
        lz0,
        hx0,
        yHigh,
        hz0,
        hx0,
        yHigh,
        hz1,
        -1.0F,
        0.0F,
        0.0F,
        color,
        light);
    face(
        vertices,
        pose,
        lx1,
        yLow,
        lz0,
        lx1,
        yLow,
        lz1,
        hx1,
        yHigh,
        hz1,
        hx1,
        yHigh,
        hz0,
        1.0F,
        0.0F,
        0.0F,
        color,
        light);
    face(
        vertices,
        pose,
        hx0,
        yHigh,
        hz0,
        hx0,
        yHigh,
        hz1,
        hx1,
        yHigh,
        hz1,
        hx1,
        yHigh,
        hz0,
        0.0F,
        1.0F,
        0.0F,
        color,
        light);
  }

  /**
   * Emits an axis-aligned box between two corners as five faces, top plus the two z sides and two
   * x sides, with no bottom.
   */
  private static void box(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float minX,
      float minY,
      float minZ,
      float maxX,
      float maxY,
      float maxZ,
      int color,
      int light) {
    face(vertices, pose, minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ,
        maxX, maxY, minZ, 0.0F, 1.0F, 0.0F, color, light);
    face(vertices, pose, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ,
        minX, maxY, minZ, 0.0F, 0.0F, -1.0F, color, light);
    face(vertices, pose, maxX, minY, maxZ, minX, minY, maxZ, minX, maxY, maxZ,
        maxX, maxY, maxZ, 0.0F, 0.0F, 1.0F, color, light);
    face(vertices, pose, minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ,
        minX, maxY, maxZ, -1.0F, 0.0F, 0.0F, color, light);
    face(vertices, pose, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ,
        maxX, maxY, minZ, 1.0F, 0.0F, 0.0F, color, light);
  }

  /**
   * Writes one quad as four vertices sharing normal, color, light and overlay; texture coordinates
   * run (0,0), (0,1), (1,1), (1,0), so the whole texture covers every face whatever its size.
   */
  private static void face(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float x1,
      float y1,
      float z1,
      float x2,
      float y2,
      float z2,
      float x3,
      float y3,
      float z3,
      float x4,
      float y4,
      float z4,
      float nx,
      float ny,
      float nz,
      int color,
      int light) {
    RenderShim.fillVertEntity(
        vertices,
        pose,
        x1,
        y1,
        z1,
        nx,
        ny,
        nz,
        0.0F,
        0.0F,
        class_4608.field_21444,
        light,
        color);
    RenderShim.fillVertEntity(
        vertices,
        pose,
        x2,
        y2,
        z2,
        nx,
        ny,
        nz,
        0.0F,
        1.0F,
        class_4608.field_21444,
        light,
        color);
    RenderShim.fillVertEntity(
        vertices,
        pose,
        x3,
        y3,
        z3,
        nx,
        ny,
        nz,
        1.0F,
        1.0F,
        class_4608.field_21444,
        light,
        color);
    RenderShim.fillVertEntity(
        vertices,
        pose,
        x4,
        y4,
        z4,
        nx,
        ny,
        nz,
        1.0F,
        0.0F,
        class_4608.field_21444,
        light,
        color);
  }

  /**
   * Horizontal quad at height y from x1 to x2 and z1 to z2 with an upward normal, used for the
   * squares and the highlight.
   */
  private static void quad(
      class_4588 vertices,
      class_4587.class_4665 pose,
      float x1,
      float z1,
      float x2,
      float z2,
      float y,
      int light,
      int color) {
    face(vertices, pose, x1, y, z1, x1, y, z2, x2, y, z2, x2, y, z1, 0.0F,
        1.0F, 0.0F, color, light);
  }

  public boolean method_3563() {
    return false;
  }

  /**
   * Returns a fresh State with no game, the lowest revision and no selection.
   */
  @Override
  public @NonNull State method_74335() {
    return new State();
  }

  /**
   * Fills the State read by the submit method: the default extraction first, then this renderer's
   * own fields.
   */
  @Override
  public void method_74331(
      @NonNull BlockEntityChessTable blockEntity,
      @NonNull State state,
      float partialTick,
      @NonNull class_243 cameraPosition,
      class_11683.@Nullable class_11792 crumblingOverlay) {
    class_827.super.method_74331(
        blockEntity, state, partialTick, cameraPosition, crumblingOverlay);
    // The game is copied only when the block entity's revision differs from the one last copied,
    // so an unchanged game is not copied again on each extraction.
    if (state.sourceRevision != blockEntity.renderRevision) {
      state.game = blockEntity.game.copy();
      state.sourceRevision = blockEntity.renderRevision;
    }
    // Table color and selection are refreshed every time, without the revision check.
    state.tableColor = blockEntity.method_11010().method_11654(BlockMinoTable.TABLE_COLOR);
    state.selected = blockEntity.selected;
    // Leaderboard data goes into the State's final leaderboard object, which is reused rather than
    // replaced.
    leaderboardRenderer.extract(blockEntity, state.leaderboard, cameraPosition);
  }

  /**
   * Four colors per side: body for main tiers, highlight for head tiers, shadow only for the
   * bottom base tier, and accent for collars, caps and small details.
   */
  private record Palette(int body, int highlight, int shadow, int accent) {
  }

  /**
   * Carries data from extraction to drawing; its public fields are written by the extract method
   * and read when submitting.
   */
  public static final class State extends class_11954 {
    public @Nullable ChessGame game;
    /**
     * Starts at Integer.MIN_VALUE so the first extraction copies the game unless the block
     * entity's revision is itself that value.
     */
    public int sourceRevision = Integer.MIN_VALUE;
    public class_1767 tableColor = class_1767.field_7957;
    /**
     * Square index row * 8 + column, or negative for no highlight.
     */
    public int selected = -1;
    public final TableLeaderboardRenderer.RenderState leaderboard =
        new TableLeaderboardRenderer.RenderState();
  }
}
