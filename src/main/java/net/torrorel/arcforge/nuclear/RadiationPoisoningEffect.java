/*
 * A harmful mob effect with a fixed display colour and no behaviour of its own.
 */
package net.torrorel.arcforge.nuclear;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class RadiationPoisoningEffect extends MobEffect {

    public static final int COLOR = 0x6BD43A;

    public RadiationPoisoningEffect() {
        super(MobEffectCategory.HARMFUL, COLOR);
    }

}
