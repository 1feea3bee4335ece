// Stand-in for Minecraft's ClientLevel: the client's copy of a level; records particles and plays local sounds silently.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** A client-side level; particles are recorded, local sounds go to the client's sound manager. */
public class ClientLevel extends Level implements BlockAndTintGetter {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final List<Particle> particles = new ArrayList<>();

    public ClientLevel() {
        this(null);
    }

    public ClientLevel(@Nullable RegistryAccess registryAccess) {
        super(Level.OVERWORLD, registryAccess, true);
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /** One client tick: game time, then block-entity tickers (the blocks' client tickers), then entities. */
    public void tick() {
        advanceTime();
        runBlockEntityTickers();
        tickEntities();
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(particle, x, y, z, dx, dy, dz));
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, x, y, z));
    }

    /** The particles added so far, in order. */
    public List<Particle> particles() {
        return particles;
    }

    /** One added particle. */
    public record Particle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {}
}
