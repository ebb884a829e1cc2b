package testutil;

import java.util.function.BooleanSupplier;

/** The end of a scan, which the app sees after seconds of wall-clock quiet. */
public final class Scans {

    private Scans() {
    }

    /** Runs the app's clock in 500 ms steps, with short real sleeps, until done holds (at most 10 s). */
    public static void settle(BooleanSupplier done) {
        Host.waitUntil(() -> {
            Host.advance(500);
            return done.getAsBoolean();
        });
    }
}
