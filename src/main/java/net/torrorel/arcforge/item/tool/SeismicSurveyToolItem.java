package net.torrorel.arcforge.item.tool;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.oil.OilCavern;
import net.torrorel.arcforge.oil.OilCaverns;
import net.torrorel.arcforge.oil.OilDeposits;
import net.torrorel.arcforge.oil.SurveyRecord;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModItems;

/**
 * Right-click ground to survey the oil deposit beneath it. The tool reports over chat and, if
 * the player carries paper, uses up one sheet to hand back a {@code SURVEY_RECORD} item holding
 * the findings.
 */
public class SeismicSurveyToolItem extends Item {
    public SeismicSurveyToolItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // With no player there is nobody to report to or charge paper from.
        if (player == null) {
            return InteractionResult.PASS;
        }
        if (!(context.getLevel() instanceof ServerLevel level)) {
            // The client only confirms the use; the survey, report, paper and cooldown all happen
            // on the server.
            return InteractionResult.SUCCESS;
        }
        BlockPos pos = context.getClickedPos();
        SurveyRecord findings = survey(level, pos);
        player.sendSystemMessage(report(findings));
        // The chat report is sent first and always. Filing on paper is optional and does nothing
        // when no paper is found.
        recordOnPaper(player, findings);
        level.playSound(null, pos, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.35F, 0.5F);
        int cooldown = ArcforgeConfig.SURVEY_COOLDOWN.getAsInt();
        // A configured cooldown of zero or less disables the cooldown entirely.
        if (cooldown > 0) {
            player.getCooldowns().addCooldown(context.getItemInHand(), cooldown);
        }
        return InteractionResult.SUCCESS;
    }

    /** Uses one paper from the inventory and files the survey on a record item in its place. */
    public static void recordOnPaper(Player player, SurveyRecord findings) {
        Inventory inventory = player.getInventory();
        // Slots are scanned in index order and the first paper stack found pays for the record. At
        // most one sheet is used per survey.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.is(Items.PAPER)) {
                continue;
            }
            if (!player.getAbilities().instabuild) {
                // Shrinking before add() lets a slot emptied of its last sheet take the record. In
                // creative the paper stays, so the record needs another free slot or is dropped at
                // the player.
                stack.shrink(1);
            }
            ItemStack record = new ItemStack(ModItems.SURVEY_RECORD.get());
            record.set(ModDataComponents.SURVEY_RECORD.get(), findings);
            if (!inventory.add(record)) {
                player.drop(record, false, Prediction.SERVER_ONLY);
            }
            return;
        }
    }

    /**
     * The survey itself: the deposit found here, its rough remaining size, and its depth, read
     * from the deposit's cavern roof where there is one.
     */
    public static SurveyRecord survey(ServerLevel level, BlockPos pos) {
        String dimension = level.dimension().identifier().toString();
        OilDeposits.Deposit deposit = OilDeposits.at(level, pos);
        // With no deposit the record has no kind, 0 buckets, y 0 and no traits. report() turns
        // this into the "none" message.
        if (deposit == null) {
            return new SurveyRecord(dimension, pos.getX(), pos.getZ(), Optional.empty(), 0, 0, false, false);
        }
        long remaining = OilDeposits.get(level.getServer()).remaining(deposit);
        // Sour and gas-cap traits are only reported where the deposit was generated with caverns.
        boolean computed = OilDeposits.generatedWithCaverns(level, pos);
        OilCavern cavern = OilCaverns.cavernAt(level, deposit, pos);
        // Integer.MIN_VALUE marks "no roof". A cavern whose topAt returns that value also falls
        // back to the deposit's own y.
        int roof = cavern != null ? cavern.topAt(pos.getX(), pos.getZ()) : Integer.MIN_VALUE;
        int y = roof != Integer.MIN_VALUE ? roof : deposit.y();
        return new SurveyRecord(dimension, pos.getX(), pos.getZ(), Optional.of(deposit.kind()),
                remaining > 0 ? OilDeposits.roughBuckets(remaining) : 0, y,
                computed && deposit.sour(),
                computed && deposit.gasCap());
    }

    public static Component report(SurveyRecord findings) {
        if (findings.kind().isEmpty()) {
            return Component.translatable("message.arcforge.survey.none").withStyle(ChatFormatting.GRAY);
        }
        MutableComponent kind = findings.kind().get().getDescription().copy();
        // The traits follow the kind in parentheses, for example "<kind> (sweet)".
        kind.append(" (").append(traits(findings)).append(")");
        if (findings.buckets() <= 0) {
            return Component.translatable("message.arcforge.survey.drained", kind, findings.y())
                    .withStyle(ChatFormatting.GOLD);
        }
        return Component.translatable("message.arcforge.survey.found", kind,
                        String.format(Locale.ROOT, "%,d", findings.buckets()), findings.y())
                .withStyle(ChatFormatting.GOLD);
    }

    /**
     * The crude-chemistry line for a deposit: sour or sweet, plus the gas cap when there is one.
     */
    public static Component traits(SurveyRecord findings) {
        // A false sour flag covers both sweet crude and deposits generated without caverns, since
        // survey() clears both traits there. Either way the deposit reads as sweet.
        MutableComponent traits = Component.translatable(findings.sour()
                ? "message.arcforge.survey.sour" : "message.arcforge.survey.sweet");
        if (findings.gasCap()) {
            traits.append(Component.translatable("message.arcforge.survey.gas_cap"));
        }
        return traits;
    }
}
