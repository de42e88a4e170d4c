// Stand-in for the Minecraft/NeoForge host: DifficultyInstance.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effective;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonPhase) {
        this.base = base;
        // Unlike Minecraft, this ignores the time and moon-phase arguments.
        this.effective = base == Difficulty.PEACEFUL ? 0 : 0.75f + base.getId() * 0.5f;
    }

    public Difficulty getDifficulty() { return base; }
    public float getEffectiveDifficulty() { return effective; }
}
