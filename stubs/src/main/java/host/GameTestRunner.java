// Stand-in for the Minecraft/NeoForge host: the GameTest runner, over the started server's overworld.
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;

public final class GameTestRunner {
    public record Case(String name, Method method, GameTest spec) {}

    private static String batch;
    private static Class<?> batchHolder;
    private static int area;

    /** Every @GameTest of every @GameTestHolder class, batch by batch. */
    public static List<Case> cases() {
        Launcher.load();
        List<Case> out = new ArrayList<>();
        for (Class<?> c : Launcher.modClasses()) {
            if (!c.isAnnotationPresent(GameTestHolder.class)) continue;
            for (Method m : c.getDeclaredMethods()) {
                GameTest t = m.getAnnotation(GameTest.class);
                if (t != null) out.add(new Case(c.getSimpleName() + "." + m.getName(), m, t));
            }
        }
        out.sort(Comparator.comparing((Case k) -> k.spec().batch()).thenComparing(Case::name));
        return out;
    }

    /** Runs one game test on a fresh area until it succeeds, fails or times out; null when it passed. */
    public static Throwable run(Case c) {
        Launcher.startServer();
        ServerLevel level = Launcher.server.overworld();
        if (!c.spec().batch().equals(batch) || c.method().getDeclaringClass() != batchHolder) {
            hooks(AfterBatch.class, level);
            batch = c.spec().batch();
            batchHolder = c.method().getDeclaringClass();
            hooks(BeforeBatch.class, level);
        }
        // Each test gets the next spot 64 blocks further along x and no structure, where the
        // framework places the test's template.
        GameTestHelper h = new GameTestHelper(level, new BlockPos(1000 + 64 * area++, 64, 1000));
        try {
            c.method().setAccessible(true);
            c.method().invoke(Modifier.isStatic(c.method().getModifiers()) ? null
                    : c.method().getDeclaringClass().getDeclaredConstructor().newInstance(), h);
        } catch (InvocationTargetException e) {
            h.fail(e.getCause());
        } catch (ReflectiveOperationException e) {
            h.fail(e);
        }
        // One test runs to its end before the next, where the framework ticks a batch's tests
        // together.
        for (int t = 0; !h.isDone() && t < c.spec().timeoutTicks(); t++) {
            Launcher.server.hostTick();
            h.tick();
        }
        if (!h.isDone()) h.timeOut(c.spec().timeoutTicks());
        return h.getError();
    }

    /** The batch hooks of the current batch's holder. */
    private static void hooks(Class<? extends java.lang.annotation.Annotation> kind, ServerLevel level) {
        if (batchHolder == null) return;
        for (Method m : batchHolder.getDeclaredMethods()) {
            var a = m.getAnnotation(kind);
            String b = a instanceof BeforeBatch bb ? bb.batch() : a instanceof AfterBatch ab ? ab.batch() : null;
            if (b == null || !b.equals(batch)) continue;
            try {
                m.setAccessible(true);
                m.invoke(null, level);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(m.getName(), e);
            }
        }
    }
}
