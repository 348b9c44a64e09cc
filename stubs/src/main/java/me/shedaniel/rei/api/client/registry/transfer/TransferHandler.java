// Stand-in for REI's TransferHandler (not served here): what the "+" button of a recipe view does.
package me.shedaniel.rei.api.client.registry.transfer;

import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.network.chat.Component;

public interface TransferHandler {
    default double getPriority() {
        return 0.0;
    }

    default ApplicabilityResult checkApplicable(Context context) {
        return ApplicabilityResult.createApplicable();
    }

    Result handle(Context context);

    /** A click (actuallyCrafting) or a hover check of the button on a display. */
    record Context(Display getDisplay, boolean isActuallyCrafting) {
    }

    class ApplicabilityResult {
        private final boolean applicable;

        private ApplicabilityResult(boolean applicable) {
            this.applicable = applicable;
        }

        public static ApplicabilityResult createApplicable() {
            return new ApplicabilityResult(true);
        }

        public static ApplicabilityResult createNotApplicable() {
            return new ApplicabilityResult(false);
        }

        public boolean isApplicable() {
            return applicable;
        }
    }

    class Result {
        private final Component error;

        private Result(Component error) {
            this.error = error;
        }

        public static Result createSuccessful() {
            return new Result(null);
        }

        public static Result createFailed(Component error) {
            return new Result(error);
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Component getError() {
            return error;
        }
    }
}
