package net.torrorel.arcforge.block.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluids;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.safety.Fallout;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModDamageTypes;
import net.torrorel.arcforge.tag.ModBlockTags;

/** Molten reactor fuel. On each random tick a source block seeps fallout and rolls to cool, faster
 *  next to water or above a Core Catcher; after the last {@link #COOLING} stage it turns into
 *  solidified corium. While still hot it can melt the block beneath it and sink one block down,
 *  counting the descent in {@link #DEPTH}. Living entities inside it burn and take damage. */
public class CoriumBlock extends LiquidBlock {
	
	/** Cooling stage; a successful roll at the last stage solidifies the block. */
	public static final IntegerProperty COOLING = IntegerProperty.create("cooling", 0, 3);
	
	/** How many blocks this corium has melted its way down. */
	public static final IntegerProperty DEPTH = IntegerProperty.create("depth", 0, 15);
	
	public CoriumBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
		super(fluid, properties);
		registerDefaultState(defaultBlockState().setValue(COOLING, 0).setValue(DEPTH, 0));
	}
	
	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder);
		builder.add(COOLING, DEPTH);
	}
	
	@Override
	protected boolean isRandomlyTicking(BlockState state) {
		return state.getValue(LEVEL) == 0; // only source blocks tick
	}
	
	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		// A non-source state does nothing even if a random tick reaches it.
		if (state.getValue(LEVEL) != 0) {
			return;
		}
		
		// Fallout seeps on every tick, including the tick that solidifies the block.
		Fallout.seep(level, pos, ArcforgeConfig.CORIUM_SEEP.getAsDouble());
		
		int cooling = state.getValue(COOLING);
		BlockPos below = pos.below();
		BlockState under = level.getBlockState(below);
		
		// The multipliers stack. For example, 0.05 next to water and above a Core Catcher gives
		// 0.05 × 4 × 3 = 0.6. A chance of 1 or more always succeeds.
		double chance = ArcforgeConfig.CORIUM_COOLING.getAsDouble();
		if (touchesWater(level, pos)) {
			chance *= 4.0;
		}
		if (under.is(ModBlocks.CORE_CATCHER.get())) {
			chance *= 3.0;
		}
		if (random.nextDouble() < chance) {
			// From stage 0, solidifying takes four successful rolls.
			if (cooling >= 3) {
				level.setBlock(pos, ModBlocks.SOLIDIFIED_CORIUM.get().defaultBlockState(), Block.UPDATE_ALL);
			} else {
				// Only the cooling property changes, so clients are updated without neighbour
				// updates.
				level.setBlock(pos, state.setValue(COOLING, cooling + 1), Block.UPDATE_CLIENTS);
			}
		} else if (cooling < 2 && ArcforgeConfig.MELTDOWN_MELTS_BLOCKS.getAsBoolean()
				&& state.getValue(DEPTH) < Math.min(15, ArcforgeConfig.CORIUM_MELT_DEPTH.getAsInt())
				&& canMelt(level, below, under)) {
			// still hot: melt the block below and move the source down into its place
			level.destroyBlock(below, false);
			// The moved source keeps its cooling stage. The block below is destroyed without drops
			// before the source takes its place.
			level.setBlock(below, state.setValue(DEPTH, state.getValue(DEPTH) + 1), Block.UPDATE_ALL);
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		}
	}
	
	/** Whether corium can melt through the given block: a breakable, non-fluid solid that is not
	 *  corium-resistant, not corium itself, and above the bottom of the world. */
	public static boolean canMelt(Level level, BlockPos pos, BlockState state) {
		// Air, fluids and unbreakable blocks (negative destroy speed) are never melted, nor is the
		// world's bottom layer.
		if (state.isAir() || !state.getFluidState().isEmpty()) {
			return false;
		}
		if (state.is(ModBlockTags.CORIUM_RESISTANT)
				|| state.getBlock() instanceof CoriumBlock
				|| state.getDestroySpeed(level, pos) < 0.0f) {
			return false;
		}
		return pos.getY() > level.getMinY();
	}
	
	private static boolean touchesWater(Level level, BlockPos pos) {
		for (Direction direction : Direction.values()) {
			if (level.getFluidState(pos.relative(direction)).is(Fluids.WATER)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
			InsideBlockEffectApplier effectApplier, boolean isPrecise) {
		// Server only, once every 10 of the entity's own ticks: 15 seconds of fire and 6 damage.
		if (level instanceof ServerLevel server && entity instanceof LivingEntity && entity.tickCount % 10 == 0) {
			entity.igniteForSeconds(15.0f);
			entity.hurtServer(server, ModDamageTypes.source(level, ModDamageTypes.CORIUM), 6.0f);
		}
		super.entityInside(state, level, pos, entity, effectApplier, isPrecise);
	}
	
}
