// Stand-in for the Minecraft/NeoForge host: FoodData.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5, exhaustionLevel;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
    public void eat(FoodProperties food) {
        foodLevel = Math.min(20, foodLevel + food.nutrition());
        saturationLevel = Math.min(foodLevel, saturationLevel + food.saturation());
    }
    public void addExhaustion(float exhaustion) {
        exhaustionLevel = Math.min(40, exhaustionLevel + exhaustion);
        // This drains at once; vanilla spends exhaustion only in its per-tick update.
        while (exhaustionLevel > 4) {
            exhaustionLevel -= 4;
            if (saturationLevel > 0) saturationLevel = Math.max(0, saturationLevel - 1);
            else foodLevel = Math.max(0, foodLevel - 1);
        }
    }
}
