package net.torrorel.arcforge.blockentity.nuclear;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.block.nuclear.NuclearEntityBlock;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.item.nuclear.FuelRodItem;
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.RadiationSource;
import net.torrorel.arcforge.nuclear.safety.Fallout;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModDataComponents;

/**
 * A rack of spent fuel rods.  Submerged, the rack stays close to water temperature; held above the waterline, the rods' decay heat builds up until the
 * cladding fails and the fuel releases its fission products as fallout.
 */
public class SpentFuelRackBlockEntity extends NuclearBlockEntity implements RadiationSource, NuclearEntityBlock.ServerTicking {
    public static final int SLOTS = 4;

    /** Spent rods as stacks; an empty stack for an empty slot. */
    private final ItemStack[] rods = new ItemStack[SLOTS];

    private double temperature = 20.0;
    private boolean glowing;

    public SpentFuelRackBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.SPENT_FUEL_RACK.get(), pos, state);
        // Every slot holds a stack and is never null, so the isEmpty checks below need no null
        // test.
        Arrays.fill(rods, ItemStack.EMPTY);
    }

    /** The rod in {@code slot} (empty for an empty slot). */
    public ItemStack rod(int slot) {
        return rods[slot];
    }

    public int count() {
        return nonEmpty(rods).size();
    }

    public double getTemperature() {
        return temperature;
    }

    public boolean isGlowing() {
        return glowing;
    }

    /** Loads a spent rod into the first free slot, refusing anything that is not a fuel rod. */
    public boolean insert(ItemStack rod) {
        if (!FuelRodItem.isFuelRod(rod)) {
            return false;
        }
        for (int i = 0; i < SLOTS; i++) {
            if (rods[i].isEmpty()) {
                // Only a one-item copy is stored. The caller's stack is left as it was, so the
                // caller must remove the rod from its own stack.
                rods[i] = rod.copyWithCount(1);
                sync();
                return true;
            }
        }
        return false;
    }

    /** Removes and returns the rod in the highest occupied slot (empty when the rack is empty). */
    public ItemStack extract() {
        // Scans downward so the highest occupied slot is emptied first. Since insert fills the
        // lowest free slot, occupied slots stay a prefix from slot 0 as long as only these two
        // methods change them.
        for (int i = SLOTS - 1; i >= 0; i--) {
            if (!rods[i].isEmpty()) {
                ItemStack out = rods[i];
                rods[i] = ItemStack.EMPTY;
                sync();
                return out;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Total decay heat still produced by the rods at {@code now}. */
    public double decayHeat(long now) {
        double heat = 0.0;
        for (ItemStack stack : rods) {
            if (!stack.isEmpty()) {
                heat += FuelRod.of(stack).decayHeat(now);
            }
        }
        return heat;
    }

    /**
     * The depth of the vertical water column directly above {@code pos}: how many consecutive water blocks stand overhead, counted up to one more than
     * the configured pool depth.  A rack that is not waterlogged has depth zero.
     */
    public static int waterDepth(Level level, BlockPos pos, BlockState state) {
        if (!state.hasProperty(BlockStateProperties.WATERLOGGED) || !state.getValue(BlockStateProperties.WATERLOGGED)) {
            return 0;
        }
        int depth = 0;
        int need = ArcforgeConfig.POOL_DEPTH.getAsInt();
        // Stops at the first non-water block and checks at most need + 1 blocks. For example, a
        // pool depth of 3 checks four blocks and returns 0 to 4.
        for (int up = 1; up <= need + 1; up++) {
            if (!level.getFluidState(pos.above(up)).is(Fluids.WATER)) {
                break;
            }
            depth++;
        }
        return depth;
    }

    /** Whether this block is waterlogged. */
    public boolean isUnderwater() {
        BlockState state = getBlockState();
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED);
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // The update runs once every 20 ticks, so the dry branch scales its temperature step by 20
        // to cover the whole interval.
        if (level.getGameTime() % 20 != 0) {
            return;
        }
        long now = level.getGameTime();
        double heat = decayHeat(now);

        boolean wet = isUnderwater();
        if (wet) {
            // Water pins a submerged rack a bounded spread above 20 degrees, scaled by its decay heat; no failure check runs here.
            temperature = 20.0 + Math.min(70.0, heat * 0.5);
        } else {
            // Held above the waterline the racks cook themselves.
            double cooling = ArcforgeConfig.RACK_AIR_COOLING.getAsDouble() * (temperature - 20.0);
            // For example, with heat 100, temperature 20 (no cooling yet) and a heat capacity of
            // 1000, the rack warms by 100 × 20 / 1000 = 2 degrees per update.
            temperature += (heat - cooling) * 20.0 / ArcforgeConfig.RACK_HEAT_CAPACITY.getAsDouble();
            // This runs on every update while the temperature stays above the limit, and the
            // temperature is not reset. Repeat calls release nothing, because fail skips rods that
            // are already damaged.
            if (temperature > ArcforgeConfig.REACTOR_CLAD_FAILURE.getAsDouble()) {
                fail(level, pos);
            }
        }

        // A dry rack never glows. A sync is sent only when the glow flips; otherwise setChanged
        // just marks the temperature for saving.
        boolean glow = wet && heat > ArcforgeConfig.RACK_GLOW_HEAT.getAsDouble();
        if (glow != glowing) {
            glowing = glow;
            sync();
        } else {
            setChanged();
        }

        // Heat-producing spent fuel racked under a deep enough water column counts as a spent fuel pool.
        if (wet && count() > 0 && waterDepth(level, pos, state) >= ArcforgeConfig.POOL_DEPTH.getAsInt() && heat > 0.0) {
            // Slot 0 stands for the rack's contents. Through insert and extract, slot 0 is
            // occupied whenever any slot is.
            ArcforgeAdvancements.produced(this, rods[0], null, "spent_fuel_pool");
        }
    }

    /** Clad failure: every undamaged rod is damaged and releases its fission products as fallout. */
    private void fail(ServerLevel level, BlockPos pos) {
        double released = 0.0;
        for (int i = 0; i < SLOTS; i++) {
            ItemStack stack = rods[i];
            if (stack.isEmpty()) {
                continue;
            }
            FuelRod rod = FuelRod.of(stack);
            if (!rod.damaged()) {
                // The damage is written into the stored stack itself, so the same rod cannot fail
                // twice.
                stack.set(ModDataComponents.FUEL_ROD.get(), rod.damage());
                // The 0.2 term means even a rod with no fission products releases something. For
                // example, with 100 fallout per channel and 0.8 fission products, one rod releases
                // 100 × 0.25 × 1.0 = 25.
                released += ArcforgeConfig.FALLOUT_PER_CHANNEL.getAsDouble() * 0.25 * (0.2 + rod.fissionProducts());
            }
        }
        if (released > 0.0) {
            Fallout.release(level, Vec3.atCenterOf(pos), released);
            sync();
        }
    }

    @Override
    public double radiationRate() {
        double rate = 0.0;
        for (ItemStack stack : rods) {
            rate += RadiationField.rate(stack);
        }
        return rate;
    }

    @Override
    public Vec3 radiationCentre() {
        return Vec3.atCenterOf(worldPosition);
    }

    /** The stored spent rods as stacks; empty slots are omitted. */
    public List<ItemStack> contents() {
        return nonEmpty(rods);
    }

    /** Drops every racked rod. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level != null) {
            for (int i = 0; i < SLOTS; i++) {
                if (!rods[i].isEmpty()) {
                    Block.popResource(level, pos, rods[i]);
                    rods[i] = ItemStack.EMPTY;
                }
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        readSlots(in, "rods", rods);
        // Missing keys fall back to the same values the fields start with.
        temperature = in.getDoubleOr("temperature", 20.0);
        glowing = in.getBooleanOr("glowing", false);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        storeSlots(out, "rods", rods);
        out.putDouble("temperature", temperature);
        out.putBoolean("glowing", glowing);
    }
}
