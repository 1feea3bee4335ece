package net.torrorel.arcforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.StandInHost;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModMobEffects;
import net.torrorel.arcforge.oil.DepositKind;
import org.junit.jupiter.api.Test;

/** The host boots the mod through its start: config loaded, registers filled. */
class StartTest {
    @Test
    void startLoadsConfigAndFillsRegisters() {
        assertNotNull(StandInHost.boot(false).overworld());
        assertEquals(8000, ArcforgeConfig.WATER_INTAKE_RATE.getAsInt());
        assertTrue(ArcforgeConfig.ORES.get("heavyMineralSand").getAsBoolean());
        assertEquals(ModMobEffects.RADIATION_POISONING.get(),
                BuiltInRegistries.MOB_EFFECT.getValue(Identifier.fromNamespaceAndPath("arcforge", "radiation_poisoning")));
        for (DepositKind kind : DepositKind.values()) {
            assertTrue(BuiltInRegistries.MAP_DECORATION_TYPE.containsKey(
                    Identifier.fromNamespaceAndPath("arcforge", "oil_" + kind.getSerializedName())));
        }
    }
}
