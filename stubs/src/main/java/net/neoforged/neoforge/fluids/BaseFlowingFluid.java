// Stand-in for NeoForge's BaseFlowingFluid: a mod fluid built from suppliers (type, forms, bucket, block).
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

/** A flowing fluid whose type, forms, bucket and block come from suppliers, resolved when used. */
public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;
    private final Supplier<? extends Fluid> source;
    private final Supplier<? extends Fluid> flowing;
    private final @Nullable Supplier<? extends Item> bucket;
    private final @Nullable Supplier<? extends LiquidBlock> block;

    protected BaseFlowingFluid(Properties properties) {
        this.fluidType = properties.fluidType;
        this.source = properties.source;
        this.flowing = properties.flowing;
        this.bucket = properties.bucket;
        this.block = properties.block;
    }

    @Override
    public FluidType getFluidType() {
        return fluidType.get();
    }

    @Override
    public Fluid getFlowing() {
        return flowing.get();
    }

    @Override
    public Fluid getSource() {
        return source.get();
    }

    @Override
    public Item getBucket() {
        return bucket != null ? bucket.get() : Items.AIR;
    }

    /** The liquid block at this state's level, or air when the fluid has no block. */
    @Override
    public BlockState createLegacyBlock(FluidState state) {
        return block != null ? legacyBlockOf(block.get(), state) : Blocks.AIR.defaultBlockState();
    }

    /** The source form. */
    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) {
            super(properties);
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }

    /** The flowing form. */
    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }

    /** What a BaseFlowingFluid is made of. */
    public static class Properties {
        /**
         * Unlike NeoForge's Properties, which also carries flow settings such as tick rate,
         * slope-find distance, level decrease per block and explosion resistance, this stub keeps
         * only the type, the two forms, the bucket and the block.
         */
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> source;
        private final Supplier<? extends Fluid> flowing;
        private @Nullable Supplier<? extends Item> bucket;
        private @Nullable Supplier<? extends LiquidBlock> block;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> source,
                Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.source = source;
            this.flowing = flowing;
        }

        public Properties bucket(Supplier<? extends Item> bucket) {
            this.bucket = bucket;
            return this;
        }

        public Properties block(Supplier<? extends LiquidBlock> block) {
            this.block = block;
            return this;
        }
    }
}
