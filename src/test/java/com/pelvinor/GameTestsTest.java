package com.pelvinor;

import host.GameTestRunner;
import java.util.stream.Stream;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/** The mod's own game tests (gametest/*GameTests.java), each run through the host's GameTest runner. */
class GameTestsTest {
    @TestFactory
    Stream<DynamicTest> gameTests() {
        // One dynamic test per case, named after it, so each case passes or fails on its own.
        return GameTestRunner.cases().stream().map(c -> DynamicTest.dynamicTest(c.name(), () -> {
            Throwable t = GameTestRunner.run(c);
            // run returns the failure instead of throwing it; wrapping it puts the case name in
            // the report and keeps the cause.
            if (t != null) throw new AssertionError(c.name() + ": " + t, t);
        }));
    }
}
