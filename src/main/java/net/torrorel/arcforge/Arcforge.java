/*
 * Bootstraps the mod when the loader constructs it with the mod event bus and container. It first
 * registers one common config spec, then hands the same bus to each registry holder and to the
 * machine, storage, automation, radiation, contamination and fallout classes. Refinery machine
 * specs are set up later, in a common-setup listener, instead of during construction.
 */
package net.torrorel.arcforge;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.torrorel.arcforge.blockentity.machine.MachineCapabilities;
import net.torrorel.arcforge.blockentity.storage.StorageCapabilities;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.gametest.ArcforgeGameTests;
import net.torrorel.arcforge.machine.control.spec.RefineryMachineSpecs;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.network.ModPayloads;
import net.torrorel.arcforge.nuclear.RadiationDose;
import net.torrorel.arcforge.nuclear.safety.Contamination;
import net.torrorel.arcforge.nuclear.safety.Fallout;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModCapabilities;
import net.torrorel.arcforge.registry.ModCreativeTabs;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModDataMaps;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.registry.ModMapDecorations;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.registry.ModMobEffects;
import net.torrorel.arcforge.registry.ModRecipes;
import net.torrorel.arcforge.registry.ModSounds;
import net.torrorel.arcforge.registry.ModTriggers;
import net.torrorel.arcforge.worldgen.ModWorldgen;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: registers the config and hands every register of the mod to the mod bus.
 */
@Mod("arcforge")
public final class Arcforge {
    /**
     * Shared public logger named "Arcforge", so other classes can log through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("Arcforge");

    public Arcforge(IEventBus modBus, ModContainer container) {
        // COMMON config type, so the same spec from ArcforgeConfig is loaded on both client and
        // server.
        container.registerConfig(ModConfig.Type.COMMON, ArcforgeConfig.SPEC);
        ModBlocks.register(modBus);
        ModBlockEntityTypes.register(modBus);
        ModCapabilities.register(modBus);
        ModCreativeTabs.register(modBus);
        ModDataComponents.register(modBus);
        ModDataMaps.register(modBus);
        ModFluids.register(modBus);
        ModItems.register(modBus);
        ModMapDecorations.register(modBus);
        ModMenuTypes.register(modBus);
        ModMobEffects.register(modBus);
        ModPayloads.register(modBus);
        ModRecipes.register(modBus);
        ModSounds.register(modBus);
        ModTriggers.register(modBus);
        ModWorldgen.register(modBus);
        MachineCapabilities.register(modBus);
        StorageCapabilities.register(modBus);
        MultiblockAutomation.register(modBus);
        RadiationDose.register(modBus);
        Contamination.register(modBus);
        Fallout.register(modBus);
        // The refinery specs wait until FMLCommonSetupEvent fires on the mod bus, after this
        // constructor has finished handing the bus around. The lambda ignores the event object
        // itself.
        modBus.addListener(FMLCommonSetupEvent.class, event -> RefineryMachineSpecs.register());
        // Game tests also get the mod bus, as the last step of construction.
        ArcforgeGameTests.register(modBus);
    }
}
