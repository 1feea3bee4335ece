package net.torrorel.arcforge.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.block.storage.ItemReservoirBlock;
import net.torrorel.arcforge.blockentity.storage.ItemReservoirBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ReservoirBlockEntity;
import net.torrorel.arcforge.blockentity.storage.ReservoirKind;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.steam.SteamGrade;

/**
 * Reservoirs and their shapes: a gas vessel of several blocks, the multiblock of the item store, and what may be carried.
 */
final class ReservoirGameTests {

	private ReservoirGameTests() {
	}

	/* ---- shared plumbing ---- */

	/** Inserts into a fluid handler and commits. Returns how much was accepted. */
	private static int insert(ResourceHandler<FluidResource> handler, Fluid fluid, int amount) {
		// Closing a root transaction without committing rolls the insert back, so the commit must
		// come before the try block ends.
		try (Transaction tx = Transaction.openRoot()) {
			int accepted = handler.insert(FluidResource.of(fluid), amount, tx);
			tx.commit();
			return accepted;
		}
	}

	/** Inserts into an item handler and commits. Returns how much was accepted. */
	private static int insert(ResourceHandler<ItemResource> handler, ItemStack stack) {
		try (Transaction tx = Transaction.openRoot()) {
			int accepted = handler.insert(ItemResource.of(stack), stack.getCount(), tx);
			tx.commit();
			return accepted;
		}
	}

	/** Extracts from an item handler and commits. Returns how much came out. */
	private static int extract(ResourceHandler<ItemResource> handler, ItemStack stack) {
		try (Transaction tx = Transaction.openRoot()) {
			int taken = handler.extract(ItemResource.of(stack), stack.getCount(), tx);
			tx.commit();
			return taken;
		}
	}

	private static ReservoirBlockEntity tank(GameTestHelper helper, BlockPos pos) {
		return helper.getBlockEntity(pos, ReservoirBlockEntity.class);
	}

	private static ItemReservoirBlockEntity store(GameTestHelper helper, BlockPos pos) {
		return helper.getBlockEntity(pos, ItemReservoirBlockEntity.class);
	}

	/* ---- the fluid reservoir ---- */

	/**
	 * Three Gas Reservoir blocks form one vessel that rejects liquids and fills evenly; a broken block keeps only its
	 * share.
	 */
	static void gasReservoir(GameTestHelper helper) {
		BlockPos a = new BlockPos(1, 1, 1);
		BlockPos b = new BlockPos(2, 1, 1);
		BlockPos c = new BlockPos(1, 2, 1);
		BlockPos liquid = new BlockPos(0, 1, 1);
		for (BlockPos pos : List.of(a, b, c)) {
			helper.setBlock(pos, ModBlocks.GAS_RESERVOIR.get());
		}
		helper.setBlock(liquid, ModBlocks.FLUID_RESERVOIR.get());
		Fluid steam = SteamGrade.STEAM.fluid();
		int capacity = ReservoirKind.GAS.capacity();

		// The handler is taken from c, the top block, to show that any block of the vessel reaches
		// the shared contents.
		ResourceHandler<FluidResource> vessel = tank(helper, c).getFluidHandler();
		// Water must be refused outright, so nothing at all is accepted.
		helper.assertTrue(insert(vessel, Fluids.WATER, 1_000) == 0, "The Gas Reservoir took water");
		// The reverse check: the liquid tank refuses steam.
		helper.assertTrue(insert(tank(helper, liquid).getFluidHandler(), steam, 1_000) == 0,
				"The Fluid Reservoir took steam");

		int taken = insert(vessel, steam, 30_000);
		helper.assertTrue(taken == 30_000, "The vessel didn't take 30,000 mB");

		for (BlockPos pos : List.of(a, b, c)) {
			// 30,000 mB spread over three blocks is 10,000 mB each.
			helper.assertTrue(tank(helper, pos).ownAmount() == 10_000,
					"Not filled evenly: " + pos + " holds " + tank(helper, pos).ownAmount());
		}
		// The liquid tank touches a but is a different block, so it stays a group of one.
		helper.assertTrue(tank(helper, a).getGroup().size() == 3 && tank(helper, liquid).getGroup().size() == 1,
				"The vessel is " + tank(helper, a).getGroup().size() + " blocks, the liquid tank "
						+ tank(helper, liquid).getGroup().size());

		// 450,000 is 15 × 30,000, so this expects 15 × stored / total capacity, rounded down by
		// integer division.
		helper.assertTrue(tank(helper, b).getComparatorSignal() == 450_000 / (3 * capacity),
				"Comparator reads " + tank(helper, b).getComparatorSignal());

		// Breaking a block keeps its share, not the whole vessel.
		ServerLevel level = helper.getLevel();
		// Passing the block entity lets the drop carry that block's contents.
		List<ItemStack> drops = Block.getDrops(level.getBlockState(helper.absolutePos(b)), level,
				helper.absolutePos(b), level.getBlockEntity(helper.absolutePos(b)));
		// An empty drop list yields EMPTY, so the assertion below fails with its message instead
		// of throwing.
		FluidStack kept = drops.isEmpty() ? FluidStack.EMPTY
				: drops.getFirst().getOrDefault(ModDataComponents.FLUID_CONTENTS.get(),
						SimpleFluidContent.EMPTY).copy();
		// 10,000 mB is one block's share of 30,000, not the whole vessel.
		helper.assertTrue(kept.getAmount() == 10_000 && kept.getFluid() == steam,
				"The broken block kept " + kept.getAmount() + " mB");
		helper.succeed();
	}

	/* ---- the item reservoir ---- */

	/** A 4x2x2 box forms one store along X; any block reaches the shared slots, and a broken block spills its own. */
	static void itemReservoirStore(GameTestHelper helper) {
		BlockPos min = new BlockPos(1, 1, 1);
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 2; y++) {
				for (int z = 0; z < 2; z++) {
					helper.setBlock(min.offset(x, y, z), ModBlocks.ITEM_RESERVOIR.get());
				}
			}
		}
		// first and last are opposite corners of the box, two blocks apart in Y and Z as well as
		// four in X.
		BlockPos first = min;
		BlockPos last = min.offset(3, 1, 1);
		BlockPos middle = min.offset(1, 0, 0);
		int slots = ArcforgeConfig.ITEM_RESERVOIR_SLOTS.getAsInt();

		// The three idle ticks let the box form before anything is checked.
		helper.startSequence().thenIdle(3).thenExecute(() -> {
			// Only the back top row, at y and z offset 1, is checked for the formed state and
			// axis.
			for (int x = 0; x < 4; x++) {
				BlockState state = helper.getBlockState(min.offset(x, 1, 1));
				helper.assertTrue(state.getValue(ItemReservoirBlock.FORMED)
						&& state.getValue(ItemReservoirBlock.AXIS) == Direction.Axis.X,
						"Block " + x + " isn't formed along X: " + state);
			}
			// 4 × 2 × 2 gives 16 blocks, each adding the configured slot count.
			helper.assertTrue(store(helper, first).getStore().blocks() == 16
							&& store(helper, first).getStore().slots()
							== 16 * slots,
					"The store is " + store(helper, first).getStore().blocks() + " blocks, "
							+ store(helper, first).getStore().slots() + " slots");

			// 640 is ten stacks of 64, more than a single slot holds.
			helper.assertTrue(insert(store(helper, first).getItemHandler(),
					new ItemStack(Items.COBBLESTONE, 640)) == 640, "It didn't take 640 cobblestone");

			// The far block reaches what the near one took.
			helper.assertTrue(extract(store(helper, last).getItemHandler(),
					new ItemStack(Items.COBBLESTONE, 100)) == 100,
					"The far block couldn't give what the near one took");

			helper.assertTrue(store(helper, last).getComparatorSignal() > 0, "The comparator reads nothing");

			// Breaking a block spills the slots it holds.
			store(helper, middle).items().setStack(0, new ItemStack(Items.DIAMOND, 7));
			// The diamonds sit in the middle block's own first slot, so only that block's drops
			// should contain them.
			helper.getLevel().destroyBlock(helper.absolutePos(middle), true);
			// Counts are summed because the drop may land as several item entities within two
			// blocks.
			int diamonds = helper.getEntities(EntityTypes.ITEM, middle, 2.0).stream()
					.filter(item -> item.getItem().is(Items.DIAMOND))
					.mapToInt(item -> item.getItem().getCount())
					.sum();
			helper.assertTrue(diamonds == 7, "The broken block spilled " + diamonds + " diamonds");

		}).thenIdle(3).thenExecute(() -> {
			// The remains no longer form a box; a loose block is a store of one.
			helper.assertTrue(!helper.getBlockState(first).getValue(ItemReservoirBlock.FORMED),
					"What's left still counts as a box");
			helper.assertTrue(store(helper, first).getStore().blocks() == 1,
					"A loose block is a store of " + store(helper, first).getStore().blocks());
		}).thenSucceed();
	}

	/** A 1x1x3 tower forms along Y; a 1x1x4 tower and an L shape don't form. */
	static void itemReservoirShapes(GameTestHelper helper) {
		// The three shapes are one empty column apart, so they can't merge into one structure.
		BlockPos tower = new BlockPos(1, 1, 1);
		BlockPos tall = new BlockPos(3, 1, 1);
		BlockPos corner = new BlockPos(5, 1, 1);
		for (int y = 0; y < 3; y++) {
			helper.setBlock(tower.above(y), ModBlocks.ITEM_RESERVOIR.get());
		}
		for (int y = 0; y < 4; y++) {
			helper.setBlock(tall.above(y), ModBlocks.ITEM_RESERVOIR.get());
		}
		for (BlockPos pos : List.of(corner, corner.east(), corner.above())) {
			helper.setBlock(pos, ModBlocks.ITEM_RESERVOIR.get());
		}
		helper.startSequence().thenIdle(3).thenExecute(() -> {
			BlockState state = helper.getBlockState(tower);
			helper.assertTrue(state.getValue(ItemReservoirBlock.FORMED)
							&& state.getValue(ItemReservoirBlock.AXIS) == Direction.Axis.Y,
					"The 1x1x3 tower isn't a vertical store: " + state);
			helper.assertTrue(!helper.getBlockState(tall).getValue(ItemReservoirBlock.FORMED),
					"The 1x1x4 tower formed");
			helper.assertTrue(!helper.getBlockState(corner).getValue(ItemReservoirBlock.FORMED),
					"The L formed");
		}).thenSucceed();
	}

	/**
	 * An empty Item Reservoir item fits inside container items; a filled one doesn't, and no Item Reservoir accepts it.
	 */
	static void itemReservoirNoNesting(GameTestHelper helper) {
		BlockPos pos = new BlockPos(1, 1, 1);
		helper.setBlock(pos, ModBlocks.ITEM_RESERVOIR.get());
		ItemReservoirBlockEntity reservoir = store(helper, pos);

		// Empty, the store's item may go inside container items.
		ItemStack empty = new ItemStack(ModBlocks.ITEM_RESERVOIR.get());
		// Copying the block entity's components gives the item the same contents the placed block
		// has.
		empty.applyComponents(reservoir.collectComponents());
		helper.assertTrue(empty.canFitInsideContainerItems(), "An empty Item Reservoir can't go in storage");

		// Once it holds items, its item may not.
		reservoir.items().setStack(0, new ItemStack(Items.COBBLESTONE, 5));
		ItemStack full = new ItemStack(ModBlocks.ITEM_RESERVOIR.get());
		full.applyComponents(reservoir.collectComponents());
		helper.assertTrue(!full.canFitInsideContainerItems(), "A filled Item Reservoir fits in storage");
		// The nesting rule holds at the store's insert check too, not just for container items.
		helper.assertTrue(!ItemReservoirBlockEntity.accepts(ItemResource.of(full)),
				"An Item Reservoir accepts a filled one");

		helper.setBlock(pos, Blocks.AIR);
		helper.succeed();
	}
}
