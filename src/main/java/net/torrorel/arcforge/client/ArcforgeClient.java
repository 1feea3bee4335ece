/*
 * Wires the client side of the mod into NeoForge's client events: it binds menus to screens, block
 * entities to renderers, a tint to the heat pipe, a range-select item property, the conduit facade
 * model hooks and a map tooltip. As an EventBusSubscriber limited to Dist.CLIENT, its static
 * SubscribeEvent methods are found and called by the event system, and none of it runs on a
 * dedicated server. Client setup also fills three static clientHook fields with sound tick methods
 * and adds one listener for the fission reactor screen, so those hooks carry the client handlers
 * only once setup has run.
 */
package net.torrorel.arcforge.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterRangeSelectItemModelPropertyEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.torrorel.arcforge.blockentity.multiblock.CentrifugeCascadeBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.DieselGeneratorBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.FissionReactorBlockEntity;
import net.torrorel.arcforge.client.model.ConduitFacadeModel;
import net.torrorel.arcforge.client.renderer.blockentity.CentrifugeCascadeRenderer;
import net.torrorel.arcforge.client.renderer.blockentity.CrackingUnitRenderer;
import net.torrorel.arcforge.client.renderer.blockentity.DieselGeneratorRenderer;
import net.torrorel.arcforge.client.renderer.blockentity.DistillationArrayRenderer;
import net.torrorel.arcforge.client.renderer.blockentity.EquipmentHatchRenderer;
import net.torrorel.arcforge.client.renderer.blockentity.FissionReactorRenderer;
import net.torrorel.arcforge.client.renderer.blockentity.FlareStackRenderer;
import net.torrorel.arcforge.client.renderer.blockentity.HeavyWaterTowerRenderer;
import net.torrorel.arcforge.client.renderer.blockentity.OilDerrickRenderer;
import net.torrorel.arcforge.client.renderer.blockentity.PumpjackRenderer;
import net.torrorel.arcforge.client.renderer.blockentity.SteamCrackerRenderer;
import net.torrorel.arcforge.client.renderer.blockentity.SteamGeneratorRenderer;
import net.torrorel.arcforge.client.renderer.item.CellChargeProperty;
import net.torrorel.arcforge.client.screen.logistics.WiredMachineLinkScreen;
import net.torrorel.arcforge.client.screen.machine.ArcCrusherScreen;
import net.torrorel.arcforge.client.screen.machine.FireboxScreen;
import net.torrorel.arcforge.client.screen.machine.RefiningScreen;
import net.torrorel.arcforge.client.screen.machine.SeedExtractorScreen;
import net.torrorel.arcforge.client.screen.machine.VitrificationPlantScreen;
import net.torrorel.arcforge.client.screen.machine.WasteCompactorScreen;
import net.torrorel.arcforge.client.screen.multiblock.CentrifugeCascadeScreen;
import net.torrorel.arcforge.client.screen.multiblock.DieselGeneratorScreen;
import net.torrorel.arcforge.client.screen.multiblock.FissionReactorScreen;
import net.torrorel.arcforge.client.screen.multiblock.HeavyWaterTowerScreen;
import net.torrorel.arcforge.client.screen.multiblock.InductionFurnaceArrayScreen;
import net.torrorel.arcforge.client.screen.multiblock.OilDerrickScreen;
import net.torrorel.arcforge.client.screen.multiblock.PumpjackScreen;
import net.torrorel.arcforge.client.screen.multiblock.PurexScreen;
import net.torrorel.arcforge.client.screen.multiblock.SteamGeneratorScreen;
import net.torrorel.arcforge.client.screen.multiblock.WaterIntakeScreen;
import net.torrorel.arcforge.client.screen.nuclear.GeologicalRepositoryScreen;
import net.torrorel.arcforge.client.screen.storage.ItemReservoirScreen;
import net.torrorel.arcforge.client.screen.tool.LeadBoxScreen;
import net.torrorel.arcforge.client.sound.CentrifugeCascadeSound;
import net.torrorel.arcforge.client.sound.DieselGeneratorSound;
import net.torrorel.arcforge.client.sound.FissionReactorSound;
import net.torrorel.arcforge.item.tool.SurveyRecordItem;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;

/** The client setup: screens, block-entity renderers, tints, model hooks, item properties and client hooks. */
@EventBusSubscriber(modid = "arcforge", value = Dist.CLIENT)
public final class ArcforgeClient {

    /**
     * No instances; every handler here is static.
     */
    private ArcforgeClient() {
    }

    @SubscribeEvent
    static void setup(FMLClientSetupEvent event) {
        // Assigned during client setup, so these hooks point at the client-only sound tickers only
        // after setup has run.
        CentrifugeCascadeBlockEntity.clientHook = CentrifugeCascadeSound::clientTick;
        DieselGeneratorBlockEntity.clientHook = DieselGeneratorSound::clientTick;
        FissionReactorBlockEntity.clientHook = FissionReactorSound::clientTick;
        // Added by hand to the game event bus rather than through an annotation, and only once,
        // during setup.
        NeoForge.EVENT_BUS.addListener(FissionReactorScreen::deskClick);
    }

    @SubscribeEvent
    static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.WIRED_MACHINE_LINK.get(), WiredMachineLinkScreen::new);
        event.register(ModMenuTypes.REFINING.get(), RefiningScreen::new);
        event.register(ModMenuTypes.SEED_EXTRACTOR.get(), SeedExtractorScreen::new);
        event.register(ModMenuTypes.WASTE_COMPACTOR.get(), WasteCompactorScreen::new);
        event.register(ModMenuTypes.GEOLOGICAL_REPOSITORY.get(), GeologicalRepositoryScreen::new);
        event.register(ModMenuTypes.FISSION_REACTOR.get(), FissionReactorScreen::new);
        event.register(ModMenuTypes.ITEM_RESERVOIR.get(), ItemReservoirScreen::new);
        event.register(ModMenuTypes.LEAD_BOX.get(), LeadBoxScreen::new);
        event.register(ModMenuTypes.OIL_DERRICK.get(), OilDerrickScreen::new);
        event.register(ModMenuTypes.PUMPJACK.get(), PumpjackScreen::new);
        event.register(ModMenuTypes.DIESEL_GENERATOR.get(), DieselGeneratorScreen::new);
        event.register(ModMenuTypes.STEAM_GENERATOR.get(), SteamGeneratorScreen::new);
        event.register(ModMenuTypes.HEAVY_WATER_TOWER.get(), HeavyWaterTowerScreen::new);
        event.register(ModMenuTypes.PUREX_PLANT.get(), PurexScreen::new);
        event.register(ModMenuTypes.CENTRIFUGE_CASCADE.get(), CentrifugeCascadeScreen::new);
        event.register(ModMenuTypes.WATER_INTAKE.get(), WaterIntakeScreen::new);
        event.register(ModMenuTypes.ARC_CRUSHER.get(), ArcCrusherScreen::new);
        event.register(ModMenuTypes.VITRIFICATION_PLANT.get(), VitrificationPlantScreen::new);
        event.register(ModMenuTypes.FIREBOX.get(), FireboxScreen::new);
        event.register(ModMenuTypes.INDUCTION_FURNACE_ARRAY.get(), InductionFurnaceArrayScreen::new);
    }

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each block-entity type is paired with the constructor of its renderer, which the game
        // calls when it builds renderers.
        event.registerBlockEntityRenderer(ModBlockEntityTypes.FISSION_REACTOR.get(), FissionReactorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntityTypes.EQUIPMENT_HATCH.get(), EquipmentHatchRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntityTypes.OIL_DERRICK.get(), OilDerrickRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntityTypes.PUMPJACK.get(), PumpjackRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntityTypes.CRACKING_UNIT.get(), CrackingUnitRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntityTypes.STEAM_CRACKER.get(), SteamCrackerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntityTypes.DIESEL_GENERATOR.get(), DieselGeneratorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntityTypes.STEAM_GENERATOR.get(), SteamGeneratorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntityTypes.HEAVY_WATER_TOWER.get(), HeavyWaterTowerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntityTypes.CENTRIFUGE_CASCADE.get(), CentrifugeCascadeRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntityTypes.DISTILLATION_ARRAY.get(), DistillationArrayRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntityTypes.FLARE_STACK.get(), FlareStackRenderer::new);
    }

    @SubscribeEvent
    static void registerBlockTints(RegisterColorHandlersEvent.Block event) {
        // Only the heat pipe block gets a colour handler; HeatPipeTint.INSTANCE supplies its tint.
        event.register(HeatPipeTint.INSTANCE, ModBlocks.HEAT_PIPE.get());
    }

    @SubscribeEvent
    static void registerItemProperties(RegisterRangeSelectItemModelPropertyEvent event) {
        // Registers the property's codec under its ID so item model definitions can name this
        // range-select property.
        event.register(CellChargeProperty.ID, CellChargeProperty.MAP_CODEC);
    }

    @SubscribeEvent
    static void registerStandaloneModels(ModelEvent.RegisterStandalone event) {
        // Standalone models are registered here, before baking, so they are in the baking result
        // that wrapModels later changes.
        ConduitFacadeModel.registerStandalone(event);
    }

    @SubscribeEvent
    static void wrapModels(ModelEvent.ModifyBakingResult event) {
        // Runs after baking; ConduitFacadeModel.wrap gets the baked result to modify.
        ConduitFacadeModel.wrap(event);
    }

    /** Lists the surveys pinned on a filled map. */
    @SubscribeEvent
    static void mapTooltip(ItemTooltipEvent event) {
        // Passes the hovered stack and the live tooltip list, so lines added by mapTooltip show in
        // the same tooltip.
        SurveyRecordItem.mapTooltip(event.getItemStack(), event.getToolTip());
    }
}
