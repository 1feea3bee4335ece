package net.torrorel.arcforge.multiblock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock;
import net.torrorel.arcforge.block.multiblock.OilfieldPart;
import net.torrorel.arcforge.block.multiblock.WellHeadBlock;
import net.torrorel.arcforge.registry.ModBlocks;

import org.jspecify.annotations.Nullable;

/**
 * Geometry, validation and forming for the oilfield multiblocks: the derrick,
 * the pump unit and the process plants.
 */
public final class OilfieldStructures {
    // -- Oil derrick ---------------------------------------------------------------------------

    public static final int RIG_WIDTH = 3;

    /**
     * Legs fill layers 1 to LEG_LAYERS and the platform is layer RIG_HEIGHT - 1, so 7 and 9 meet
     * with no gap. Layer 0 is the casing ring.
     */
    public static final int RIG_HEIGHT = 9;
    public static final int LEG_LAYERS = 7;

    // -- Pump unit -----------------------------------------------------------------------------

    /** Width across the well axis. */
    public static final int UNIT_WIDTH = 3;

    /** Length along the well axis, controller end included. */
    public static final int UNIT_LENGTH = 5;

    /** Height, including the post column. */
    public static final int UNIT_HEIGHT = 4;

    /** Blocks from the well out to the post column. */
    public static final int POST_U = 2;

    // -- Process plants ------------------------------------------------------------------------

    public static final int CRACKER_WIDTH = 3;
    public static final int CRACKER_HEIGHT = 5;
    public static final int CRACKER_LENGTH = 3;

    public static final int STEAM_CRACKER_SIZE = 3;

    public static final int GENERATOR_WIDTH = 3;
    public static final int GENERATOR_HEIGHT = 3;
    public static final int GENERATOR_LENGTH = 5;

    /** The generator lengths tried, longest first. */
    public static final int[] GENERATOR_LENGTHS = {9, 7, GENERATOR_LENGTH};

    // -- Controller search ---------------------------------------------------------------------

    /** Horizontal reach of the controller search. */
    private static final int REACH = 9;

    /** Half-size of the square searched in full around a position. */
    private static final int SQUARE = 5;

    /** Half-width of the arms searched out to {@link #REACH}. */
    private static final int ACROSS = 2;

    // ========================================================================================
    // Oil derrick
    // ========================================================================================

    /**
     * A complete derrick: {@code RIG_WIDTH} wide, {@code RIG_HEIGHT} tall.
     * {@code min} is the corner with the smallest coordinates, fixing the
     * frame to a world position.
     */
    public record Rig(BlockPos min, Direction front) {
        public BlockPos max() {
            // With width 3 and height 9 this is min plus (2, 8, 2).
            return min.offset(RIG_WIDTH - 1, RIG_HEIGHT - 1, RIG_WIDTH - 1);
        }

        /** The open bore at ground level. */
        public BlockPos bore() {
            // This is the centre column of the bottom layer, min plus (1, 0, 1), and it is never a
            // part.
            return min.offset(RIG_WIDTH / 2, 0, RIG_WIDTH / 2);
        }

        /** Where a valid rig's controller sits. */
        public BlockPos controller() {
            // It is one step from the bore, so it lands in the ground ring and is checked as
            // controller instead of casing.
            return bore().relative(front);
        }

        /**
         * Whether {@code pos} is a block of this rig's shape — frame or
         * ground-level casing — regardless of what is physically there.
         */
        public boolean contains(BlockPos pos) {
            int x = pos.getX() - min.getX();
            int y = pos.getY() - min.getY();
            int z = pos.getZ() - min.getZ();

            if (x < 0 || x >= RIG_WIDTH || y < 0 || y >= RIG_HEIGHT || z < 0 || z >= RIG_WIDTH) {
                return false;
            }
            // Frame is the four legs plus the full top layer. Casing is the eight-block ground
            // ring around the bore. That gives 8 + 28 + 9 = 45 positions.
            return isFrameAt(x, y, z) || (y == 0 && (x != RIG_WIDTH / 2 || z != RIG_WIDTH / 2));
        }

        private static boolean isFrameAt(int x, int y, int z) {
            if (y == RIG_HEIGHT - 1) {
                return true; // platform
            }
            if (y < 1 || y > LEG_LAYERS) {
                return false;
            }
            return (x == 0 || x == RIG_WIDTH - 1) && (z == 0 || z == RIG_WIDTH - 1);
        }

        /** Whether {@code pos} is frame rather than casing. */
        public boolean isFrame(BlockPos pos) {
            // contains guards the bounds, since isFrameAt alone would accept any position at
            // platform height.
            return contains(pos) && isFrameAt(pos.getX() - min.getX(), pos.getY() - min.getY(), pos.getZ() - min.getZ());
        }

        /** The block positions this rig claims, controller included. */
        public List<BlockPos> parts() {
            List<BlockPos> parts = new ArrayList<>();
            // betweenClosed hands out one reused mutable position, so each kept one is copied with
            // immutable().
            for (BlockPos pos : BlockPos.betweenClosed(min, max())) {
                if (contains(pos)) {
                    parts.add(pos.immutable());
                }
            }
            return parts;
        }

        /** The bore column under the platform, which must stay clear. */
        public List<BlockPos> openings() {
            List<BlockPos> open = new ArrayList<>();
            // Layers 0 to 7 give eight positions, from the ground up to just under the platform.
            for (int y = 0; y < RIG_HEIGHT - 1; y++) {
                open.add(bore().above(y));
            }
            return open;
        }
    }

    /**
     * Tries the four horizontal facings, the controller's own first, and
     * returns the rig whose shape is complete around {@code controller}, or
     * null.
     */
    public static @Nullable Rig findRig(Level level, BlockPos controller, @Nullable Rig current) {
        // The first facing that yields a valid rig wins, so the controller's current facing is
        // kept while it still fits.
        for (Direction front : candidates(level, controller)) {
            BlockPos bore = controller.relative(front.getOpposite());
            // The bore sits one step behind the controller, and min is the bore minus one on x and
            // on z.
            Rig rig = new Rig(bore.offset(-(RIG_WIDTH / 2), 0, -(RIG_WIDTH / 2)), front);

            if (isValid(level, rig, controller, current)) {
                return rig;
            }
        }
        return null;
    }

    /**
     * Whether the whole shape is present: the controller and every frame and
     * casing block in place and loaded, none of them formed into another
     * structure, and the bore clear.
     */
    private static boolean isValid(Level level, Rig rig, BlockPos controller, @Nullable Rig current) {
        for (BlockPos pos : rig.parts()) {
            if (!level.isLoaded(pos)) {
                return false;
            }
            BlockState state = level.getBlockState(pos);
            // Each test below reads fits first, so FORMED is only read from blocks of the expected
            // types.
            boolean fits = pos.equals(controller)
                    ? state.is(ModBlocks.OIL_DERRICK_CONTROLLER.get())
                    : rig.isFrame(pos)
                            ? state.is(ModBlocks.DERRICK_FRAME.get())
                            : state.is(ModBlocks.DERRICK_CASING.get());

            // A formed block only counts if it already belongs to this formation.
            if (!fits || (state.getValue(OilfieldPart.FORMED) && (current == null || !current.contains(pos)))) {
                return false;
            }
        }
        // The bore column is checked after the parts. Each of its blocks must be loaded and
        // replaceable.
        for (BlockPos pos : rig.openings()) {
            if (!level.isLoaded(pos) || !level.getBlockState(pos).canBeReplaced()) {
                return false;
            }
        }
        return true;
    }

    // ========================================================================================
    // Pump unit
    // ========================================================================================

    /**
     * A complete unit, axis-aligned. {@code well} is the well head block; the
     * casing runs {@code back} from the well to the controller.
     *
     * <p>The footprint is {@code UNIT_WIDTH} wide and {@code UNIT_LENGTH} long,
     * with the well's own slot left out, plus a post column rising at
     * {@code POST_U}.</p>
     */
    public record Unit(BlockPos well, Direction back) {
        /**
         * x runs across, positive toward back's clockwise side. y runs up, and u runs along back
         * from the well.
         */
        public BlockPos at(int x, int y, int u) {
            return well.relative(back, u).relative(back.getClockWise(), x).above(y);
        }

        public BlockPos controller() {
            return at(0, 0, UNIT_LENGTH - 1);
        }

        /**
         * y comes from the well level and from the top. x and z take min and max because the
         * across axis can point toward negative coordinates.
         */
        public BlockPos min() {
            BlockPos a = at(-(UNIT_WIDTH / 2), 0, 0);
            BlockPos b = at(UNIT_WIDTH / 2, UNIT_HEIGHT - 1, UNIT_LENGTH - 1);

            return new BlockPos(Math.min(a.getX(), b.getX()), a.getY(), Math.min(a.getZ(), b.getZ()));
        }

        public BlockPos max() {
            BlockPos a = at(-(UNIT_WIDTH / 2), 0, 0);
            BlockPos b = at(UNIT_WIDTH / 2, UNIT_HEIGHT - 1, UNIT_LENGTH - 1);

            return new BlockPos(Math.max(a.getX(), b.getX()), b.getY(), Math.max(a.getZ(), b.getZ()));
        }

        /** The footprint around the well, then the post column above it. */
        public List<BlockPos> parts() {
            List<BlockPos> parts = new ArrayList<>();
            for (int u = 0; u < UNIT_LENGTH; u++) {
                // x from -1 to 1 covers the three columns of UNIT_WIDTH. Skipping u 0, x 0 leaves
                // the well out. 14 ground blocks plus 3 post blocks make 17.
                for (int x = -1; x <= 1; x++) {
                    if (u == 0 && x == 0) {
                        continue;
                    }
                    parts.add(at(x, 0, u));
                }
            }
            for (int y = 1; y < UNIT_HEIGHT; y++) {
                parts.add(at(0, y, POST_U));
            }
            return parts;
        }

        /**
         * This is an exact shape test, unlike PlantBox: the well slot and the air above the
         * footprint are not in it. The list is rebuilt on each call.
         */
        public boolean contains(BlockPos pos) {
            return parts().contains(pos);
        }
    }

    /**
     * The well is UNIT_LENGTH - 1 = 4 blocks from the controller against back, so controller()
     * comes back to the same position.
     */
    public static @Nullable Unit findUnit(Level level, BlockPos controller, @Nullable Unit current) {
        for (Direction back : candidates(level, controller)) {
            Unit unit = new Unit(controller.relative(back.getOpposite(), UNIT_LENGTH - 1), back);
            if (isValid(level, unit, controller, current)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * The well head is checked on its own. It is not among the parts, so it never needs FORMED or
     * to be casing.
     */
    private static boolean isValid(Level level, Unit unit, BlockPos controller, @Nullable Unit current) {
        // The unit must stand on a well head that is not a gas well.
        if (!level.isLoaded(unit.well())
                || !level.getBlockState(unit.well()).is(ModBlocks.WELL_HEAD.get())
                || WellHeadBlock.isGasWell(level.getBlockState(unit.well()))) {
            return false;
        }
        for (BlockPos pos : unit.parts()) {
            if (!level.isLoaded(pos)) {
                return false;
            }
            BlockState state = level.getBlockState(pos);
            boolean fits = pos.equals(controller)
                    ? state.is(ModBlocks.PUMPJACK_CONTROLLER.get())
                    : state.is(ModBlocks.PUMPJACK_CASING.get());

            if (!fits || (state.getValue(OilfieldPart.FORMED) && (current == null || !current.contains(pos)))) {
                return false;
            }
        }
        return true;
    }

    // ========================================================================================
    // Process plants
    // ========================================================================================

    /**
     * A plant's bounding box, axis-aligned. {@code front} is the controller's
     * position; {@code back} is the direction from there into the bulk.
     */
    public record PlantBox(BlockPos front, Direction back, int width, int height, int length) {
        public static PlantBox of(PlantKind kind, BlockPos front, Direction back) {
            // Non-generator kinds pass 0, which their sizes ignore.
            return of(kind, front, back, kind == PlantKind.DIESEL_GENERATOR ? GENERATOR_LENGTH : 0);
        }

        /**
         * Only the diesel generator comes in several lengths, so only it reads
         * {@code length}; the other plants have one size apiece.
         */
        public static PlantBox of(PlantKind kind, BlockPos front, Direction back, int length) {
            // Every kind but the two crackers, DERRICK and PUMPJACK included, gets the generator's
            // width and height.
            return switch (kind) {
                case CRACKING_UNIT -> new PlantBox(front, back, CRACKER_WIDTH, CRACKER_HEIGHT, CRACKER_LENGTH);
                case STEAM_CRACKER -> new PlantBox(front, back, STEAM_CRACKER_SIZE, STEAM_CRACKER_SIZE, STEAM_CRACKER_SIZE);
                default -> new PlantBox(front, back, GENERATOR_WIDTH, GENERATOR_HEIGHT, length);
            };
        }

        public BlockPos at(int x, int y, int u) {
            // The controller is at the bottom middle of the front face (x 0, y 0, u 0).
            return front.relative(back, u).relative(back.getClockWise(), x).above(y);
        }

        public BlockPos controller() {
            return front;
        }

        public Direction facing() {
            return back.getOpposite();
        }

        /**
         * Example: front (0, 0, 0), back SOUTH, generator length 5. The across axis is WEST, so a
         * = (1, 0, 0) and b = (-1, 2, 4), giving min (-1, 0, 0) and max (1, 2, 4).
         */
        public BlockPos min() {
            BlockPos a = at(-(width / 2), 0, 0);
            BlockPos b = at(width / 2, height - 1, length - 1);

            return new BlockPos(Math.min(a.getX(), b.getX()), a.getY(), Math.min(a.getZ(), b.getZ()));
        }

        public BlockPos max() {
            BlockPos a = at(-(width / 2), 0, 0);
            BlockPos b = at(width / 2, height - 1, length - 1);

            return new BlockPos(Math.max(a.getX(), b.getX()), b.getY(), Math.max(a.getZ(), b.getZ()));
        }

        /**
         * The box is solid: 3 x 5 x 3 = 45 for the cracking unit, 27 for the steam cracker, and
         * 45, 63 or 81 for the generator. x covers width columns only for odd widths, and every
         * width here is 3.
         */
        public List<BlockPos> parts() {
            List<BlockPos> parts = new ArrayList<>();
            for (int u = 0; u < length; u++) {
                for (int y = 0; y < height; y++) {
                    for (int x = -(width / 2); x <= width / 2; x++) {
                        parts.add(at(x, y, u));
                    }
                }
            }
            return parts;
        }

        /**
         * A plain box test, which matches parts() because the box is solid.
         */
        public boolean contains(BlockPos pos) {
            BlockPos min = min();
            BlockPos max = max();
            return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                    && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                    && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
        }
    }

    /**
     * Tries every orientation and, for a diesel generator, every length of
     * {@link #GENERATOR_LENGTHS} in turn, returning the first box that is
     * complete, or null.
     */
    public static @Nullable PlantBox findPlant(Level level, BlockPos controller, PlantKind kind, @Nullable PlantBox current) {
        // The other kinds get one dummy length, so the inner loop runs once.
        int[] lengths = kind == PlantKind.DIESEL_GENERATOR ? GENERATOR_LENGTHS : new int[] {0};

        // Facing is the outer loop, so any length at the controller's own facing beats every
        // length at the next facing.
        for (Direction facing : candidates(level, controller)) {
            for (int length : lengths) {
                // The bulk lies behind the controller's facing.
                PlantBox box = PlantBox.of(kind, controller, facing.getOpposite(), length);
                if (isValid(level, box, kind, controller, current)) {
                    return box;
                }
            }
        }
        return null;
    }

    private static boolean isValid(Level level, PlantBox box, PlantKind kind, BlockPos controller, @Nullable PlantBox current) {
        Block casing = casing(kind);
        Block control = controller(kind);

        for (BlockPos pos : box.parts()) {
            if (!level.isLoaded(pos)) {
                return false;
            }
            BlockState state = level.getBlockState(pos);
            boolean fits = pos.equals(controller) ? state.is(control) : state.is(casing);

            if (!fits || (state.getValue(OilfieldPart.FORMED) && (current == null || !current.contains(pos)))) {
                return false;
            }
        }
        return true;
    }

    public static Block casing(PlantKind kind) {
        return switch (kind) {
            case CRACKING_UNIT -> ModBlocks.CRACKING_UNIT_CASING.get();
            case STEAM_CRACKER -> ModBlocks.STEAM_CRACKER_CASING.get();
            default -> ModBlocks.DIESEL_GENERATOR_CASING.get();
        };
    }

    public static Block controller(PlantKind kind) {
        return switch (kind) {
            case CRACKING_UNIT -> ModBlocks.CRACKING_UNIT_CONTROLLER.get();
            case STEAM_CRACKER -> ModBlocks.STEAM_CRACKER_CONTROLLER.get();
            default -> ModBlocks.DIESEL_GENERATOR_CONTROLLER.get();
        };
    }

    /**
     * The four facings worth trying, the controller's own first, then
     * clockwise around.
     */
    private static Direction[] candidates(Level level, BlockPos controller) {
        // A controller without FACING is treated as facing north.
        BlockState state = level.getBlockState(controller);
        Direction facing = state.hasProperty(OilfieldControllerBlock.FACING)
                ? state.getValue(OilfieldControllerBlock.FACING)
                : Direction.NORTH;

        return new Direction[] {
            facing, facing.getClockWise(), facing.getOpposite(), facing.getCounterClockWise()
        };
    }

    // ========================================================================================
    // Construction
    // ========================================================================================

    /**
     * Puts a structure down: every part is marked formed, the controller is
     * turned to {@code facing}, and automation in the box is refreshed.
     */
    public static void form(ServerLevel level, List<BlockPos> parts, BlockPos controller, Direction facing, BlockPos min, BlockPos max) {
        // Every part must carry FORMED and the controller FACING, or setValue throws.
        for (BlockPos pos : parts) {
            BlockState state = level.getBlockState(pos);
            BlockState formed = state.setValue(OilfieldPart.FORMED, true);

            if (pos.equals(controller)) {
                formed = formed.setValue(OilfieldControllerBlock.FACING, facing);
            }
            // Block states are shared instances, so an unchanged part keeps the same object and no
            // update is sent.
            if (formed != state) {
                level.setBlock(pos, formed, Block.UPDATE_ALL);
            }
        }

        // Automation is refreshed once, after all parts have their new state.
        MultiblockAutomation.refresh(level, min, max);
    }

    /**
     * Takes a structure apart again: every formed part except {@code skip}
     * loses {@code FORMED}, and {@code LIT} where it has it.
     */
    public static void unform(ServerLevel level, List<BlockPos> parts, @Nullable BlockPos skip, BlockPos min, BlockPos max) {
        for (BlockPos pos : parts) {
            // A null skip equals no position, so nothing is skipped.
            if (pos.equals(skip)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);

            // Parts replaced by other blocks or already loose are left alone. The instanceof test
            // also keeps getValue off blocks without FORMED.
            if (!(state.getBlock() instanceof OilfieldPart) || !state.getValue(OilfieldPart.FORMED)) {
                continue;
            }
            BlockState loose = state.setValue(OilfieldPart.FORMED, false);
            if (loose.hasProperty(OilfieldControllerBlock.LIT)) {
                loose = loose.setValue(OilfieldControllerBlock.LIT, false);
            }
            level.setBlock(pos, loose, Block.UPDATE_ALL);
        }

        MultiblockAutomation.refresh(level, min, max);
    }

    /**
     * Takes a derrick apart: its own parts, plus any formed derrick frame or
     * casing elsewhere in its box that no other controller claims.
     */
    public static void unformRig(ServerLevel level, Rig rig, @Nullable BlockPos skip) {
        // rig.parts() returns a fresh list, so the strays found below can be appended.
        List<BlockPos> parts = rig.parts();

        // Only box positions outside the shape are looked at, the bore column among them.
        for (BlockPos pos : BlockPos.betweenClosed(rig.min(), rig.max())) {
            if (rig.contains(pos) || !level.isLoaded(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // && binds tighter here. The block is skipped unless it is derrick frame or casing,
            // formed, and claimed by no other controller.
            if (!state.is(ModBlocks.DERRICK_FRAME.get()) && !state.is(ModBlocks.DERRICK_CASING.get())
                    || !isFormedPart(state) || claimedElsewhere(level, pos, rig) != null) {
                continue;
            }
            parts.add(pos.immutable());
        }

        unform(level, parts, skip, rig.min(), rig.max());
    }

    /**
     * The formed controller other than {@code rig}'s that claims {@code pos},
     * if any.
     */
    private static @Nullable OilfieldController claimedElsewhere(BlockGetter level, BlockPos pos, Rig rig) {
        // A one-element array lets the lambda store the result. The first match is kept, though
        // the scan still runs to the end.
        OilfieldController[] found = new OilfieldController[1];

        forEachNearbyController(level, pos, controller -> {
            // The rig's own controller is told apart by position.
            if (found[0] == null && !controller.getBlockPos().equals(rig.controller())
                    && controller.isFormed() && controller.isPart(pos)) {
                found[0] = controller;
            }
        });

        return found[0];
    }

    // ========================================================================================
    // Runtime
    // ========================================================================================

    /** Whether {@code state} is an oilfield part marked formed. */
    public static boolean isFormedPart(BlockState state) {
        return state.getBlock() instanceof OilfieldPart && state.getValue(OilfieldPart.FORMED);
    }

    /**
     * The first formed controller nearby that claims {@code pos} as a part,
     * or null if there is none or {@code pos} is not a formed part.
     */
    public static @Nullable OilfieldController findController(BlockGetter level, BlockPos pos) {
        // The early exit skips the controller scan for blocks that are not formed parts.
        if (!isFormedPart(level.getBlockState(pos))) {
            return null;
        }

        OilfieldController[] found = new OilfieldController[1];

        // The first match in scan order wins, lowest layer first.
        forEachNearbyController(level, pos, controller -> {
            if (found[0] == null && controller.isFormed() && controller.isPart(pos)) {
                found[0] = controller;
            }
        });

        return found[0];
    }

    /**
     * A block changed at {@code pos}: every controller close enough to own it
     * is asked to recheck its structure. Server side only.
     */
    public static void notifyChanged(Level level, BlockPos pos) {
        // Checks are only asked for on the server.
        if (level.isClientSide()) {
            return;
        }

        forEachNearbyController(level, pos, OilfieldController::requestCheck);
    }

    /**
     * Visits every controller block entity that could own {@code pos}: from
     * level with it down to eight blocks below, within a cross-shaped area
     * that is a full square near {@code pos} and narrow arms out to
     * {@link #REACH}.
     */
    private static void forEachNearbyController(BlockGetter level, BlockPos pos, Consumer<OilfieldController> action) {
        BlockPos.MutableBlockPos candidate = new BlockPos.MutableBlockPos();

        // dy from -8 to 0 reaches parts up to eight above a controller, such as a derrick platform
        // block over its ground-level controller. Each layer holds 121 square cells plus four 5 by
        // 4 arms, 201 in all, so 1809 positions are read.
        for (int dy = -8; dy <= 0; dy++) {
            for (int dx = -REACH; dx <= REACH; dx++) {
                for (int dz = -REACH; dz <= REACH; dz++) {
                    int ax = Math.abs(dx);
                    int az = Math.abs(dz);
                    // A cell is kept when |dx| and |dz| are both at most 5, or when one is at most
                    // 2 and the other up to 9. A 9-long generator's far end is 8 along and 1
                    // across, inside an arm.
                    if ((ax > ACROSS && az > SQUARE) || (az > ACROSS && ax > SQUARE)) {
                        continue; // outside the cross-shaped reach
                    }
                    candidate.setWithOffset(pos, dx, dy, dz);
                    // The block type is tested before the block entity is fetched.
                    if (level.getBlockState(candidate).getBlock() instanceof OilfieldControllerBlock
                            && level.getBlockEntity(candidate) instanceof OilfieldController controller) {
                        action.accept(controller);
                    }
                }
            }
        }
    }

    /**
     * Right-click on a formed part opens the owning controller's screen.
     */
    public static InteractionResult useOnPart(Level level, BlockPos pos, Player player) {
        OilfieldController controller = findController(level, pos);

        if (controller == null) {
            return InteractionResult.PASS;
        }
        // Only the server opens the menu. Both sides return SUCCESS once an owner is found, even
        // if it is no MenuProvider.
        if (!level.isClientSide() && controller instanceof MenuProvider menu) {
            player.openMenu(menu, controller.getBlockPos());
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The wrench on a part makes nearby controllers check at once and tells
     * the player whether the part is now in a formed structure.
     */
    public static InteractionResult wrenchPart(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();

        // The checks run before findController, so the message reads the state after them. There
        // is no side test here.
        forEachNearbyController(level, pos, OilfieldController::checkNow);

        // The context may carry no player, and the checks still run.
        if (player != null) {
            player.sendOverlayMessage(Component.translatable(findController(level, pos) != null
                    ? "message.arcforge.oilfield.formed"
                    : "message.arcforge.oilfield.incomplete"));
        }
        return InteractionResult.SUCCESS;
    }
}
