// Stand-in for Minecraft's BlockStateProperties: the shared vanilla block-state properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The vanilla properties shared between blocks. */
public final class BlockStateProperties {
    /**
     * This stub declares only a few of the shared properties, while Minecraft's class declares
     * many more, so any other shared property is missing here.
     */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");
    public static final BooleanProperty OPEN = BooleanProperty.create("open");
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
    public static final EnumProperty<Direction> HORIZONTAL_FACING =
        EnumProperty.create("facing", Direction.class, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.create("half", DoubleBlockHalf.class);
    public static final EnumProperty<Half> HALF = EnumProperty.create("half", Half.class);
    public static final EnumProperty<DoorHingeSide> DOOR_HINGE = EnumProperty.create("hinge", DoorHingeSide.class);
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);

    private BlockStateProperties() {
    }
}
