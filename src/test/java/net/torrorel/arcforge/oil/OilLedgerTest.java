/*
 * Checks the oil ledger in OilDeposits in two ways. The first is a scan of region files already on
 * disk, which marks their chunks as older than caverns; the second is encoding the ledger through
 * its codec to JSON and back. The scan test writes hand-made region headers into the world's
 * region folder, scans, queries single chunks and whole deposits, and deletes the files in a
 * finally block. reload encodes and parses through OilDeposits.TYPE, so each value asserted after
 * it has survived a save. The second test also feeds the codec a bare JSON list, to check that
 * older saves still parse.
 */
package net.torrorel.arcforge.oil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.StandInHost;
import org.junit.jupiter.api.Test;

/** The oil ledger kept with the world: the scan of chunks older than caverns, and its saved form, old and new. */
class OilLedgerTest {
    private static final MinecraftServer SERVER = StandInHost.boot(false);
    private static final ServerLevel level = SERVER.overworld();
    private static final String DIM = "minecraft:overworld";
    /**
     * Regions 400 along x and -401 along z start at chunk 400 * 32 = 12800 and -401 * 32 = -12832.
     * This matches the file names r.400.-401 and its neighbours, and the chunk coordinates in the
     * tests are offsets from these corners.
     */
    private static final int CX = 400 * 32;
    private static final int CZ = -401 * 32;

    private static OilDeposits.Deposit deposit(int regionX, int chunkX, int chunkZ, int radius) {
        // Every deposit built here holds 50,000 units in the overworld with kind FIELD. Only the
        // region, chunk and radius arguments vary.
        return new OilDeposits.Deposit(DIM, regionX, 7, DepositKind.FIELD, 50_000L, chunkX, chunkZ, radius, -20, false, false);
    }

    private static OilDeposits reload(OilDeposits ledger) {
        // The record-form check keeps a save from falling back to the older list form, which the
        // parser also accepts.
        JsonElement saved = OilDeposits.TYPE.codec().encodeStart(JsonOps.INSTANCE, ledger).getOrThrow();
        assertTrue(saved.isJsonObject(), "The ledger wasn't saved in its record form: " + saved);
        return OilDeposits.TYPE.codec().parse(JsonOps.INSTANCE, saved).getOrThrow();
    }

    /** A region-file header: each chunk's entry is a 3-byte sector offset and a 1-byte sector count. */
    private static void entry(byte[] header, int localX, int localZ, int offset, int sectors) {
        // Entries run x first, 32 to a row, 4 bytes each, so chunk (1, 31) sits at (1 + 31 * 32) *
        // 4 = 3972. Only the low byte of the offset and the count byte are written, which is
        // enough for the small values used here.
        int i = (localX + localZ * 32) * 4;
        header[i + 2] = (byte) offset;
        header[i + 3] = (byte) sectors;
    }

    @Test
    void legacyScanMarksOldChunksOnceAndIsSaved() throws Exception {
        Path folder = SERVER.getWorldPath(LevelResource.ROOT).resolve("region");
        Files.createDirectories(folder);
        Path file = folder.resolve("r.400.-401.mca");
        Path shortFile = folder.resolve("r.401.-401.mca");
        Path later = folder.resolve("r.402.-401.mca");
        // 8192 bytes covers the header, and every entry left at zero stands for an absent chunk.
        byte[] header = new byte[8192];
        // Chunk (1, 31) gets one sector. Chunk (0, 0) has an offset but zero sectors, so the scan
        // must skip it.
        entry(header, 1, 31, 2, 1);
        entry(header, 0, 0, 3, 0);
        try {
            Files.write(file, header);
            // 100 bytes is shorter than a header, so none of region 401's chunks may count; CX +
            // 33 is local x 1 in that region.
            Files.write(shortFile, new byte[100]);
            OilDeposits ledger = new OilDeposits();
            ledger.scanLegacy(level);
            assertTrue(ledger.isLegacyChunk(DIM, CX + 1, CZ + 31));
            assertFalse(ledger.isLegacyChunk(DIM, CX, CZ), "A chunk with no sectors counted");
            assertFalse(ledger.isLegacyChunk(DIM, CX + 1, CZ + 30));
            assertFalse(ledger.isLegacyChunk(DIM, CX + 33, CZ + 31), "A short file counted");
            // A deposit reaching one chunk past its radius to an old chunk stays as it was.
            assertTrue(ledger.isLegacy(deposit(9000, CX + 3, CZ + 30, 1)));
            // Radius 1 plus the one-chunk margin lets the deposit at CX + 3 reach x from CX + 1 to
            // CX + 5, which touches the old chunk at (CX + 1, CZ + 31). From CX + 4 the reach is
            // CX + 2 to CX + 6, which misses it.
            assertFalse(ledger.isLegacy(deposit(9001, CX + 4, CZ + 30, 1)));

            // Region files that turn up after the scan don't count.
            Files.write(later, header);
            // A second scan of an already scanned dimension must not pick up later, so CX + 65
            // (region 402, local x 1) stays unmarked.
            ledger.scanLegacy(level);
            assertFalse(ledger.isLegacyChunk(DIM, CX + 65, CZ + 31), "The dimension was scanned twice");

            OilDeposits loaded = reload(ledger);
            assertTrue(loaded.isLegacy(deposit(9000, CX + 3, CZ + 30, 1)));
            // The reloaded ledger must remember that the overworld was scanned, or this scan would
            // find the later file.
            loaded.scanLegacy(level);
            assertFalse(loaded.isLegacyChunk(DIM, CX + 65, CZ + 31), "The saved ledger forgot its scan");
        } finally {
            for (Path path : List.of(file, shortFile, later)) Files.deleteIfExists(path);
        }
    }

    @Test
    void extractionSurvivesASaveAndOldSavesLoad() {
        OilDeposits ledger = new OilDeposits();
        OilDeposits.Deposit field = deposit(-3, 0, 0, 2);
        OilDeposits.Deposit other = deposit(5, 0, 0, 2);
        // Asking for 80,000 from a 50,000 deposit returns only what the deposit had left.
        assertEquals(50_000L, ledger.take(field, 80_000L), "Took more than the deposit had");
        assertEquals(0, ledger.remaining(field));
        ledger.setGasExtracted(other, 1200);
        ledger.setCavernChunk(DIM, -2, 3, OilDeposits.pack(-31, 4));
        // NO_CAVERN is stored as an answer of its own. It differs from a chunk that was never
        // recorded, which reads back as null further down.
        ledger.setCavernChunk(DIM, -2, 4, OilDeposits.NO_CAVERN);

        OilDeposits loaded = reload(ledger);
        assertEquals(50_000L, loaded.extracted(field));
        // other differs from field only in its first argument, and it keeps its own entry: the
        // take above leaves it at zero while its gas survives.
        assertEquals(0, loaded.extracted(other));
        assertEquals(1200, loaded.gasExtracted(other));
        assertEquals(OilDeposits.pack(-31, 4), loaded.cavernChunk(DIM, -2, 3));
        assertEquals(OilDeposits.NO_CAVERN, loaded.cavernChunk(DIM, -2, 4));

        // Older worlds saved a bare list of entries, without gas.
        JsonElement old = JsonParser.parseString("[{\"dimension\": \"" + DIM + "\", \"x\": -3, \"z\": 7, \"extracted\": 1234}]");
        // The old entry carries the overworld, x -3 and z 7, the same values as field's first two
        // numbers, so its 1234 lands on field. Gas and cavern chunks, which that form lacks, read
        // back as zero and null.
        OilDeposits legacy = OilDeposits.TYPE.codec().parse(JsonOps.INSTANCE, old).getOrThrow();
        assertEquals(1234, legacy.extracted(field));
        assertEquals(0, legacy.gasExtracted(field));
        assertEquals(null, legacy.cavernChunk(DIM, -2, 3));
    }
}
