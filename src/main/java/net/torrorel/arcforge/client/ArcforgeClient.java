package net.torrorel.arcforge.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.torrorel.arcforge.client.model.ConduitFacadeModel;
import net.torrorel.arcforge.client.screen.logistics.WiredMachineLinkScreen;
import net.torrorel.arcforge.client.screen.machine.RefiningScreen;
import net.torrorel.arcforge.client.screen.machine.SeedExtractorScreen;
import net.torrorel.arcforge.client.screen.machine.WasteCompactorScreen;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;

/** The client setup: screens, block-entity renderers, tints, model hooks, item properties and client hooks. */
@EventBusSubscriber(modid = "arcforge", value = Dist.CLIENT)
public final class ArcforgeClient {

    private ArcforgeClient() {
    }

    @SubscribeEvent
    static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.WIRED_MACHINE_LINK.get(), WiredMachineLinkScreen::new);
        event.register(ModMenuTypes.REFINING.get(), RefiningScreen::new);
        event.register(ModMenuTypes.SEED_EXTRACTOR.get(), SeedExtractorScreen::new);
        event.register(ModMenuTypes.WASTE_COMPACTOR.get(), WasteCompactorScreen::new);
    }

    @SubscribeEvent
    static void registerBlockTints(RegisterColorHandlersEvent.Block event) {
        event.register(HeatPipeTint.INSTANCE, ModBlocks.HEAT_PIPE.get());
    }

    @SubscribeEvent
    static void registerStandaloneModels(ModelEvent.RegisterStandalone event) {
        ConduitFacadeModel.registerStandalone(event);
    }

    @SubscribeEvent
    static void wrapModels(ModelEvent.ModifyBakingResult event) {
        ConduitFacadeModel.wrap(event);
    }
}
