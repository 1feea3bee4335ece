/*
 * Builds the automation description for every refinery-line machine and registers it with
 * MachineControls, keyed by block entity type. Each spec is assembled on a MachineControlSpec
 * builder that collects the energy, heat, slot roles, item access, tanks and progress accessors,
 * and build() finishes it. Six machines share one RefiningMachineBlockEntity class and go through
 * the refining helper, which reads their process flags. The cracking unit, steam cracker and
 * diesel generator have their own classes and are spelled out by hand.
 */
package net.torrorel.arcforge.machine.control.spec;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.torrorel.arcforge.api.machine.resource.EnergyRole;
import net.torrorel.arcforge.api.machine.resource.HeatRole;
import net.torrorel.arcforge.api.machine.resource.SlotRole;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CrackingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.DieselGeneratorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamCrackerBlockEntity;
import net.torrorel.arcforge.machine.control.MachineControlSpec;
import net.torrorel.arcforge.machine.control.MachineControls;
import net.torrorel.arcforge.machine.refining.RefiningCore;
import net.torrorel.arcforge.recipe.RefiningProcess;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

/**
 * The refinery machines, registered as composed {@link MachineControlSpec}s: one
 * shared path for {@code Refining}-kind machines, built from the process's
 * {@link RefiningCore.Layout} and {@link RefiningProcess}, plus the cracking unit,
 * the steam cracker and the diesel generator.
 */
public final class RefineryMachineSpecs {
    private RefineryMachineSpecs() {}

    /**
     * Adds the six refining-core machines first, then writes out the three specs whose block
     * entity classes differ.
     */
    public static void register() {
        // The refining-core family, differentiated by data (RefiningProcess).
        refining(ModBlockEntityTypes.CATALYTIC_REFORMER, RefiningProcess.REFORMING);
        refining(ModBlockEntityTypes.COKER, RefiningProcess.COKING);
        refining(ModBlockEntityTypes.LUBRICANT_BLENDER, RefiningProcess.BLENDING);
        refining(ModBlockEntityTypes.HYDROTREATER, RefiningProcess.HYDROTREATING);
        refining(ModBlockEntityTypes.SULFUR_RECOVERY_UNIT, RefiningProcess.SULFUR_RECOVERY);
        refining(ModBlockEntityTypes.STEAM_METHANE_REFORMER, RefiningProcess.STEAM_REFORMING);

        // Slot 0 of the cracking unit is tagged as its catalyst slot, and the unit exposes a real
        // item handler. It also reads two input feeds from its core.
        MachineControlSpec.Builder<CrackingUnitBlockEntity> cracking =
                MachineControlSpec.builder(CrackingUnitBlockEntity.class)
                        .slot(0, SlotRole.CATALYST)
                        .items(MachineBlockEntity::getItems, be -> be.getItemHandler(null))
                        .tank(SlotRole.INPUT, be -> be.getCore().feed())
                        .tank(SlotRole.INPUT, be -> be.getCore().secondFeed());
        // Adds one output tank per product tank that the CRACKING process declares. If tanks()
        // returned 3, for example, the loop would add product(0), product(1) and product(2).
        for (int i = 0; i < RefiningProcess.CRACKING.tanks(); i++) {
            // The loop variable i changes on every pass, so a lambda cannot capture it. Each
            // lambda captures its own effectively final copy instead.
            int index = i;
            cracking.tank(SlotRole.OUTPUT, be -> be.getCore().product(index));
        }
        MachineControls.register(ModBlockEntityTypes.CRACKING_UNIT.get(), cracking
                .heat(HeatRole.CONSUMER, be -> be.getCore().heat(),
                        be -> be.getCore().heatUsage(), be -> be.getCore().heatInput())
                .progress(be -> be.getCore().progress(), be -> be.getCore().total())
                .build());
        // Unlike the cracking unit, the steam cracker passes null for the item handler. By the
        // refining helper's rule, this means it withholds item automation.
        MachineControlSpec.Builder<SteamCrackerBlockEntity> steamCracking =
                MachineControlSpec.builder(SteamCrackerBlockEntity.class)
                        .items(MachineBlockEntity::getItems, null)
                        .tank(SlotRole.INPUT, be -> be.getCore().feed())
                        .tank(SlotRole.INPUT, be -> be.getCore().secondFeed());
        // The steam cracker's output tank count comes from STEAM_CRACKING, the same way the
        // cracking unit's count comes from CRACKING.
        for (int i = 0; i < RefiningProcess.STEAM_CRACKING.tanks(); i++) {
            int index = i;
            steamCracking.tank(SlotRole.OUTPUT, be -> be.getCore().product(index));
        }
        MachineControls.register(ModBlockEntityTypes.STEAM_CRACKER.get(), steamCracking
                .heat(HeatRole.CONSUMER, be -> be.getCore().heat(),
                        be -> be.getCore().heatUsage(), be -> be.getCore().heatInput())
                .progress(be -> be.getCore().progress(), be -> be.getCore().total())
                .build());
        // The diesel generator gets a generator energy port that reads stored energy and amount
        // made, plus a fuel tank. It has no heat, progress or item automation.
        MachineControls.register(ModBlockEntityTypes.DIESEL_GENERATOR.get(),
                MachineControlSpec.builder(DieselGeneratorBlockEntity.class)
                        .energy(EnergyRole.GENERATOR, DieselGeneratorBlockEntity::getEnergy, DieselGeneratorBlockEntity::getMade)
                        .items(MachineBlockEntity::getItems, null)
                        .tank(SlotRole.FUEL, DieselGeneratorBlockEntity::getFuel)
                        .build());
    }

    /**
     * The shared automation block for a {@code Refining}-kind machine, built from
     * the process's {@link RefiningCore.Layout} and its {@link RefiningProcess}: a
     * powered process gets a consumer port, a heated one a heat consumer port, and
     * a process that makes no item withholds item automation.
     */
    private static void refining(Supplier<BlockEntityType<RefiningMachineBlockEntity>> type, RefiningProcess process) {
        // The layout comes from the process. Its itemSlot is negative when the machine has no
        // output item slot.
        RefiningCore.Layout layout = RefiningMachineBlockEntity.layout(process);
        MachineControlSpec.Builder<RefiningMachineBlockEntity> spec =
                MachineControlSpec.builder(RefiningMachineBlockEntity.class);
        if (process.powered()) {
            spec.energy(EnergyRole.CONSUMER, be -> be.getCore().energy(), be -> be.getCore().usage());
        }
        // A negative itemSlot leaves every slot untagged.
        if (layout.itemSlot() >= 0) {
            spec.slot(layout.itemSlot(), SlotRole.OUTPUT);
        }
        spec.items(MachineBlockEntity::getItems,
                        process.makesItem() ? be -> be.getItemHandler(null) : null)
                .tank(SlotRole.INPUT, be -> be.getCore().feed());
        // Single-feed processes have a null secondFeed, so they expose only the one input tank.
        if (process.secondFeed() != null) {
            spec.tank(SlotRole.INPUT, be -> be.getCore().secondFeed());
        }
        // Declares one output tank for each product the process yields.
        for (int i = 0; i < process.tanks(); i++) {
            int index = i;
            spec.tank(SlotRole.OUTPUT, be -> be.getCore().product(index));
        }
        if (process.heated()) {
            spec.heat(HeatRole.CONSUMER, be -> be.getCore().heat(),
                    be -> be.getCore().heatUsage(), be -> be.getCore().heatInput());
        }
        // Only the shared refining path adds fluidAutomation. None of the three hand-built specs
        // do.
        MachineControls.register(type.get(), spec
                .fluidAutomation(be -> be.getFluidHandler(null))
                .progress(be -> be.getCore().progress(), be -> be.getCore().total())
                .build());
    }
}
