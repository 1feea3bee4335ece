/*
 * Game tests that build small Arcforge structures in the test area, wait a few ticks through a
 * GameTestHelper sequence, then read the block entities and compare them with config values and
 * fixed figures. Each structure test follows the same order: place blocks, idle so the multiblock
 * can form, act (feed energy, fill slots or install upgrades), idle or check at once, then
 * succeed. The pool helper builds the water the intake tests need.
 */
package net.torrorel.arcforge.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.block.multiblock.CarbonizerBlock;
import net.torrorel.arcforge.block.multiblock.DistillationArrayControllerBlock;
import net.torrorel.arcforge.blockentity.multiblock.CarbonizerBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.DistillationArrayBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.WaterIntakeBlockEntity;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.steam.Lubricant;
import net.torrorel.arcforge.upgrade.UpgradeType;

/**
 * GameTests covering the Water Intake, energy-conduit and energy-cell rates, and the upgrades
 * installed in the Carbonizer and the Distillation Array.
 */
public final class MaxScaleGameTests {
	/**
	 * Holds only static test methods, so it is never instantiated.
	 */
	private MaxScaleGameTests() {}

	/**
	 * Checks each conduit tier's and cell's rate, and that the Arcforged conduit fits the output
	 * of the turbines it has to carry.
	 */
	static void energyRates(GameTestHelper helper) {
		// Expected rates are read by tier ordinal, so these arrays must follow the declaration
		// order of ConduitTier, and a fifth tier would make the lookup throw.
		int[] conduit = {256, 1024, 8192, 262144};
		int[] cell = {512, 2048, 16384, 262144};
		for (ConduitTier tier : ConduitTier.values()) {
			helper.assertTrue(tier.energyPerTick() == conduit[tier.ordinal()],
					tier + " energy conduit carries " + tier.energyPerTick() + " FE/t");
			helper.assertTrue(tier.cellRate() == cell[tier.ordinal()],
					tier + " energy cell moves " + tier.cellRate() + " FE/t");
		}
		// Per-section output scaled by the best lubricant; with a product of 10, for example,
		// nineteen rounds 1034.44 to 1034 and full becomes 1470.
		double perSection = ArcforgeConfig.TURBINE_ARRAY_FLOW_PER_SECTION.getAsInt() * 56 * Lubricant.best();
		int nineteen = (int) Math.round(103.44444444444444 * perSection);
		int full = (int) Math.round(147.0 * perSection);
		// One conduit is enough for the smaller turbine; a full-size one needs two.
		helper.assertTrue(ConduitTier.ARCFORGED.energyPerTick() >= nineteen,
				"One Arcforged conduit can't carry " + nineteen + " FE/t");
		// The full-size figure must exceed one Arcforged conduit's rate but fit within two of
		// them.
		helper.assertTrue(ConduitTier.ARCFORGED.energyPerTick() < full
				&& 2 * ConduitTier.ARCFORGED.energyPerTick() >= full,
				"A full-size turbine's " + full + " FE/t doesn't take two Arcforged conduits");
		helper.succeed();
	}

	/** A stone floor with a glass-walled, water-filled room standing in it. */
	private static void pool(GameTestHelper helper, int size, int depth) {
		// The floor reaches one block past the room on every side, at -1 and size, so the glass
		// rim stands on stone.
		for (int x = -1; x <= size; ++x) {
			for (int z = -1; z <= size; ++z) {
				helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
			}
		}
		for (int y = 1; y <= depth; ++y) {
			for (int x = -1; x <= size; ++x) {
				for (int z = -1; z <= size; ++z) {
					// Only the outer ring is glass, so the water is a size by size square repeated
					// depth times; pool(12, 3) holds 432 water blocks and pool(3, 1) holds 9.
					boolean rim = x < 0 || z < 0 || x >= size || z >= size;
					helper.setBlock(new BlockPos(x, y, z), rim ? Blocks.GLASS : Blocks.WATER);
				}
			}
		}
	}

	static void waterIntakePumps(GameTestHelper helper) {
		pool(helper, 12, 3);
		BlockPos min = new BlockPos(4, 4, 4);
		// The cube starts at y 4, directly above the top water layer at y 3.
		MultiblockTestHelpers.buildCube(helper, min, ModBlocks.WATER_INTAKE_CASING.get());

		helper.startSequence()
				// Give the structure a few ticks to form.
				.thenIdle(3)
				.thenExecute(() -> {
					WaterIntakeBlockEntity intake = MultiblockTestHelpers.centre(helper, min, WaterIntakeBlockEntity.class);
					helper.assertTrue(intake.isFormed(), "The intake didn't form");
					// The insert only takes effect once the root transaction commits; without the
					// commit it is rolled back when the try block closes.
					try (Transaction tx = Transaction.openRoot()) {
						intake.getEnergy().insert(100_000, tx);
						tx.commit();
					}
				})
				.thenIdle(5)
				.thenExecute(() -> {
					WaterIntakeBlockEntity intake = MultiblockTestHelpers.centre(helper, min, WaterIntakeBlockEntity.class);
					helper.assertTrue(intake.getWaterBlocks() >= ArcforgeConfig.WATER_INTAKE_MIN_WATER.getAsInt(),
							"It counted " + intake.getWaterBlocks() + " water sources");
					// The expected rate depends on whether the intake reports open water: 10000
					// mB/t if so, otherwise 8000.
					int expected = intake.isOpenWater() ? 10000 : 8000;
					helper.assertTrue(intake.rate() == expected, "It pumps " + intake.rate() + " mB/t, expected " + expected);
					// getPumped is the amount moved in the last tick, so after steady pumping it
					// equals the rate.
					helper.assertTrue(intake.getPumped() == expected, "It pumped " + intake.getPumped() + " mB last tick");
					int water = intake.getWater().getAmount();
					// Energy used is what is missing from the 100000 FE inserted earlier.
					int used = 100_000 - intake.getEnergy().getAmountAsInt();
					// Expects about 1 FE per 4 mB, within 5 FE; 40000 mB pumped should cost close
					// to 10000 FE.
					helper.assertTrue(water > 0 && Math.abs(used - water / 4) <= 5,
							"Pumped " + water + " mB for " + used + " FE");
					helper.assertTrue(intake.getStatus() == MachineStatus.PUMPING, "Status " + intake.getStatus());
				})
				.thenSucceed();
	}

	static void waterIntakeNeedsAWaterBody(GameTestHelper helper) {
		// A walled 3x3 pond: too little water for the intake to pump from.
		pool(helper, 3, 1);
		// The casing cube sits at y 2, just above the single water layer at y 1.
		BlockPos min = new BlockPos(0, 2, 0);
		MultiblockTestHelpers.buildCube(helper, min, ModBlocks.WATER_INTAKE_CASING.get());

		helper.startSequence()
				.thenIdle(3)
				.thenExecute(() -> {
					WaterIntakeBlockEntity intake = MultiblockTestHelpers.centre(helper, min, WaterIntakeBlockEntity.class);
					try (Transaction tx = Transaction.openRoot()) {
						intake.getEnergy().insert(100_000, tx);
						tx.commit();
					}
				})
				.thenIdle(3)
				.thenExecute(() -> {
					WaterIntakeBlockEntity intake = MultiblockTestHelpers.centre(helper, min, WaterIntakeBlockEntity.class);
					// Nine is exactly the 3x3 interior that pool(3, 1) fills.
					helper.assertTrue(intake.isFormed() && intake.getWaterBlocks() == 9,
							"It counted " + intake.getWaterBlocks() + " sources");
					helper.assertTrue(intake.rate() == 0 && intake.getWater().getAmount() == 0, "It pumped from a pond");
					helper.assertTrue(intake.getStatus() == MachineStatus.NO_WATER, "Status " + intake.getStatus());
					// Counting from a spot in open air finds no water.
					helper.assertTrue(WaterIntakeBlockEntity.countWater(helper.getLevel(),
							helper.absolutePos(new BlockPos(5, 5, 5)), 100) == 0, "Air counted as water");
				})
				.thenSucceed();
	}

	/** Eight Speed Upgrades shorten a Carbonizer batch to the time the upgrade formula gives. */
	static void carbonizerSpeedUpgrades(GameTestHelper helper) {
		BlockState state = ModBlocks.CARBONIZER.get().defaultBlockState().setValue(CarbonizerBlock.FACING, Direction.NORTH);
		// Four Carbonizer blocks facing north form a 2x2 upright wall at x 0, y 1 to 2 and z 0 to
		// 1; the block at (0, 1, 0) is read as the master.
		for (int y = 1; y <= 2; ++y) {
			for (int z = 0; z < 2; ++z) {
				helper.setBlock(new BlockPos(0, y, z), state);
			}
		}

		helper.startSequence()
				.thenIdle(3)
				.thenExecute(() -> {
					CarbonizerBlockEntity master = helper.getBlockEntity(new BlockPos(0, 1, 0), CarbonizerBlockEntity.class);
					helper.assertTrue(master.isFormed(), "The Carbonizer didn't form");
					// Slot 4 takes the upgrades, slot 0 the input.
					helper.assertTrue(master.getItems().isValid(4, ItemResource.of(ModItems.SPEED_UPGRADE.get())),
							"It refuses Speed Upgrades");
					// setStack places the stacks directly, so the isValid check above is what
					// proves the slot accepts Speed Upgrades.
					master.getItems().setStack(4, new ItemStack(ModItems.SPEED_UPGRADE.get(), 8));
					master.getItems().setStack(0, new ItemStack(Items.COAL, 1));
				})
				.thenIdle(2)
				.thenExecute(() -> {
					CarbonizerBlockEntity master = helper.getBlockEntity(new BlockPos(0, 1, 0), CarbonizerBlockEntity.class);
					// orElseThrow fails the test if there is no carbonizing recipe for coal.
					int base = MachineRecipes.carbonizing(helper.getLevel(), new ItemStack(Items.COAL)).orElseThrow().value().time();
					// The expected batch time comes from the same upgrade formula the machine is
					// meant to use, with eight upgrades applied to the recipe's base time.
					int expected = UpgradeType.time(base, 8);
					helper.assertTrue(master.speedUpgrades() == 8, master.speedUpgrades() + " Speed Upgrades counted");
					helper.assertTrue(master.getChamberTime(0) == expected,
							"The batch takes " + master.getChamberTime(0) + " ticks, expected " + expected);
				})
				.thenSucceed();
	}

	/** Speed Upgrades double the column's feed rate; Heat Upgrades can be installed alongside. */
	static void distillationUpgrades(GameTestHelper helper) {
		BlockPos min = new BlockPos(0, 1, 0);
		// Builds a 2x2 column four layers high: casing on layers 0 and 3, tray-level casing on
		// layers 1 and 2, with the controller in place of one tray casing at the corner of layer
		// 1.
		for (int y = 0; y < 4; ++y) {
			for (int x = 0; x < 2; ++x) {
				for (int z = 0; z < 2; ++z) {
					BlockPos pos = min.offset(x, y, z);
					if (y == 1 && x == 0 && z == 0) {
						helper.setBlock(pos, ModBlocks.DISTILLATION_ARRAY_CONTROLLER.get().defaultBlockState()
								.setValue(DistillationArrayControllerBlock.FACING, Direction.NORTH));
					} else {
						helper.setBlock(pos, (y == 0 || y == 3) ? ModBlocks.DISTILLATION_ARRAY_CASING.get() : ModBlocks.TRAY_LEVEL_CASING.get());
					}
				}
			}
		}

		helper.startSequence()
				.thenIdle(3)
				.thenExecute(() -> {
					// min.above(1) is the controller's position.
					DistillationArrayBlockEntity column = helper.getBlockEntity(min.above(1), DistillationArrayBlockEntity.class);
					helper.assertTrue(column.isFormed(), "The column didn't form");
					// With no upgrades, the base feed rate must equal the configured distillation
					// feed rate.
					int base = column.feedRate();
					helper.assertTrue(base == ArcforgeConfig.DISTILLATION_FEED_RATE.getAsInt(),
							"A 4-high column feeds " + base + " mB/t");
					CrushingGameTests.install(column.getItems(), ModItems.SPEED_UPGRADE.get(), 2);
					// Heat Upgrades are installed after the Speed Upgrades, so the doubled feed
					// rate is checked with both kinds present.
					CrushingGameTests.install(column.getItems(), ModItems.HEAT_UPGRADE.get(), 8);
					helper.assertTrue(column.feedRate() == base * 2, "Two Speed Upgrades feed " + column.feedRate() + " mB/t");
					helper.assertTrue(column.upgrades(UpgradeType.HEAT) == 8, "It holds " + column.upgrades(UpgradeType.HEAT) + " Heat Upgrades");
				})
				.thenSucceed();
	}
}
