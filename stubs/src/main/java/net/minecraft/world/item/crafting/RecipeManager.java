// Stand-in for the Minecraft/NeoForge host: RecipeManager.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private static final Pattern PATH = Pattern.compile("data/([a-z0-9_.-]+)/recipe/([a-z0-9_./-]+)\\.json");
    private List<RecipeHolder<CraftingRecipe>> recipes;

    public Collection<RecipeHolder<?>> getRecipes() { return List.copyOf(crafting()); }

    @SuppressWarnings("unchecked")
    public <T> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        // Every type other than CRAFTING gives an empty list here.
        return type == RecipeType.CRAFTING ? (List<RecipeHolder<T>>) (List<?>) crafting() : List.of();
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, CraftingInput input, Level level) {
        for (RecipeHolder<T> r : getAllRecipesFor(type)) if (((CraftingRecipe) r.value()).matches(input, level)) return Optional.of(r);
        return Optional.empty();
    }

    private synchronized List<RecipeHolder<CraftingRecipe>> crafting() {
        if (recipes != null) return recipes;
        Map<ResourceLocation, String> files = new TreeMap<>();
        try {
            for (URL root : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                if (root.getProtocol().equals("file")) {
                    Path base = Path.of(root.toURI()).getParent();
                    try (Stream<Path> walk = Files.walk(base.resolve("data"))) {
                        for (Path p : walk.filter(Files::isRegularFile).toList()) {
                            Matcher m = PATH.matcher(base.relativize(p).toString().replace('\\', '/'));
                            if (m.matches()) files.put(ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2)), Files.readString(p));
                        }
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    try (JarFile jf = jar.getJarFile()) {
                        for (JarEntry e : Collections.list(jf.entries())) {
                            Matcher m = PATH.matcher(e.getName());
                            if (m.matches()) try (InputStream in = jf.getInputStream(e)) {
                                files.put(ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2)), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read recipes", e);
        }
        List<RecipeHolder<CraftingRecipe>> out = new ArrayList<>();
        files.forEach((id, text) -> {
            CraftingRecipe r = parse(JsonParser.parseString(text).getAsJsonObject());
            if (r != null) out.add(new RecipeHolder<>(id, r));
        });
        return recipes = List.copyOf(out);
    }

    private static CraftingRecipe parse(JsonObject json) {
        JsonObject res = json.getAsJsonObject("result");
        ItemStack result = new ItemStack(item(res.get("id").getAsString()), res.has("count") ? res.get("count").getAsInt() : 1);
        switch (json.get("type").getAsString()) {
            case "minecraft:crafting_shaped" -> {
                List<String> rows = new ArrayList<>();
                json.getAsJsonArray("pattern").forEach(r -> rows.add(r.getAsString()));
                Ingredient[][] grid = new Ingredient[rows.size()][];
                for (int y = 0; y < rows.size(); y++) {
                    grid[y] = new Ingredient[rows.get(y).length()];
                    for (int x = 0; x < rows.get(y).length(); x++) {
                        char c = rows.get(y).charAt(x);
                        grid[y][x] = c == ' ' ? null : ingredient(json.getAsJsonObject("key").get(String.valueOf(c)));
                    }
                }
                return new Shaped(grid, result);
            }
            case "minecraft:crafting_shapeless" -> {
                List<Ingredient> ings = new ArrayList<>();
                json.getAsJsonArray("ingredients").forEach(i -> ings.add(ingredient(i)));
                return new Shapeless(ings, result);
            }
            // Any other recipe type is dropped here, whereas the game parses every registered
            // serializer.
            default -> { return null; }
        }
    }

    private static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)); }

    private static Ingredient ingredient(JsonElement json) {
        List<Item> items = new ArrayList<>();
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json))
            if (e.getAsJsonObject().has("item")) items.add(item(e.getAsJsonObject().get("item").getAsString()));
        return Ingredient.of(items);
    }

    private record Shaped(Ingredient[][] grid, ItemStack result) implements CraftingRecipe {
        @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
        @Override public int hostWidth() { return Stream.of(grid).mapToInt(r -> r.length).max().orElse(0); }
        @Override public NonNullList<Ingredient> getIngredients() {
            int w = hostWidth();
            NonNullList<Ingredient> out = NonNullList.withSize(w * grid.length, Ingredient.EMPTY);
            for (int y = 0; y < grid.length; y++)
                for (int x = 0; x < grid[y].length; x++) if (grid[y][x] != null) out.set(x + y * w, grid[y][x]);
            return out;
        }
        /**
         * The game trims the input to its filled area before matching; here the filled bounding
         * boxes of input and pattern are found and compared instead.
         */
        @Override public boolean matches(CraftingInput input, Level level) {
            int x0 = input.width(), y0 = input.height(), x1 = -1, y1 = -1;
            for (int y = 0; y < input.height(); y++)
                for (int x = 0; x < input.width(); x++)
                    if (!input.getItem(x, y).isEmpty()) { x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y); }
            int px0 = Integer.MAX_VALUE, py0 = Integer.MAX_VALUE, px1 = -1, py1 = -1;
            for (int y = 0; y < grid.length; y++)
                for (int x = 0; x < grid[y].length; x++)
                    if (grid[y][x] != null) { px0 = Math.min(px0, x); py0 = Math.min(py0, y); px1 = Math.max(px1, x); py1 = Math.max(py1, y); }
            if (x1 < 0 || px1 < 0 || x1 - x0 != px1 - px0 || y1 - y0 != py1 - py0) return false;
            return fits(input, x0, y0, px0, py0, px1, py1, false) || fits(input, x0, y0, px0, py0, px1, py1, true);
        }
        private boolean fits(CraftingInput input, int x0, int y0, int px0, int py0, int px1, int py1, boolean mirror) {
            for (int y = 0; y <= py1 - py0; y++)
                for (int x = 0; x <= px1 - px0; x++) {
                    int gx = mirror ? px1 - x : px0 + x;
                    Ingredient ing = gx < grid[py0 + y].length ? grid[py0 + y][gx] : null;
                    ItemStack s = input.getItem(x0 + x, y0 + y);
                    if (ing == null ? !s.isEmpty() : !ing.test(s)) return false;
                }
            return true;
        }
    }

    private record Shapeless(List<Ingredient> ingredients, ItemStack result) implements CraftingRecipe {
        @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
        @Override public NonNullList<Ingredient> getIngredients() {
            NonNullList<Ingredient> out = NonNullList.create();
            out.addAll(ingredients);
            return out;
        }
        @Override public boolean matches(CraftingInput input, Level level) {
            List<Ingredient> left = new ArrayList<>(ingredients);
            for (ItemStack s : input.items()) {
                if (s.isEmpty()) continue;
                // Takes the first remaining ingredient that accepts each stack, with no
                // backtracking, so overlapping ingredients can fail where the game succeeds: [A or
                // B, A] against stacks A then B leaves B unmatched.
                Ingredient hit = left.stream().filter(i -> i.test(s)).findFirst().orElse(null);
                if (hit == null) return false;
                left.remove(hit);
            }
            return left.isEmpty();
        }
    }
}
