/*
 * Applies a cave-style reverb in place to 16-bit PCM samples, either mono or interleaved stereo.
 * Each sample is scaled to about -1..1 and gets four early-reflection taps from a DelayLine added
 * to it. A damped feedback echo from a FeedbackDelay is then mixed in at 0.15, and the result is
 * blended (dry 0.78) with the output of a Channel of parallel comb and series allpass filters (wet
 * 0.50). The right side uses longer filter and delay lengths than the left, so the two sides
 * differ. All filter state lives in the instance, so one object must be fed one continuous stream,
 * one call at a time.
 */
package pers.XiaoShadiao.skydiao.utils.musicplayer;

final class CaveReverb {
    /**
     * Comb and allpass lengths in samples at 44.1 kHz; the constructor scales them to the actual
     * rate.
     */
    private static final int[] COMB_TUNING = {1116, 1188, 1277, 1356, 1422, 1491, 1557, 1617};
    private static final int[] ALLPASS_TUNING = {556, 441, 341, 225};
    /**
     * Extra samples added to every right-channel filter length before scaling.
     */
    private static final int STEREO_SPREAD = 23;
    /**
     * Sets the delay-line capacity: half a second of samples plus one.
     */
    private static final float MAX_DELAY_SECONDS = 0.5f;

    private final Channel left;
    private final Channel right;
    private DelayLine leftDelay;
    private DelayLine rightDelay;
    private FeedbackDelay leftFeedback;
    private FeedbackDelay rightFeedback;

    CaveReverb(int sampleRate, int channels) {
        // Example: at 48000 Hz the scale is about 1.0884, so the first comb is round(1116 *
        // 1.0884) = 1215 samples on the left and round(1139 * 1.0884) = 1240 on the right.
        float scale = sampleRate / 44100.0f;
        this.left = new Channel(COMB_TUNING, ALLPASS_TUNING, 0, scale);
        // The right Channel exists only when the object is built with two channels; without it,
        // process takes the mono path.
        this.right = channels == 2 ? new Channel(COMB_TUNING, ALLPASS_TUNING, STEREO_SPREAD, scale) : null;
        ensureDelayLines(sampleRate, channels);
    }

    private void ensureDelayLines(int sampleRate, int channels) {
        // Example: 48000 Hz gives round(24000) + 1 = 24001 slots; the minimum of 2 keeps a delay
        // of 1 valid.
        int capacity = Math.max(2, Math.round(sampleRate * MAX_DELAY_SECONDS) + 1);
        // Lines are created once and never resized, so a later call with a higher sampleRate keeps
        // the old capacity and relies on the clamping in process.
        if (this.leftDelay == null) {
            this.leftDelay = new DelayLine(capacity);
            this.rightDelay = channels == 2 ? new DelayLine(capacity) : null;
        }
        if (this.leftFeedback == null) {
            this.leftFeedback = new FeedbackDelay(capacity);
            this.rightFeedback = channels == 2 ? new FeedbackDelay(capacity) : null;
        }
    }

    void process(short[] samples, int off, int len, int channels, int sampleRate) {
        float wet = 0.50f;
        float dry = 0.78f;
        float[] tapDelayMs = {89.0f, 149.0f, 227.0f, 313.0f};
        float[] tapGain = {0.12f, 0.09f, 0.065f, 0.045f};
        float stereoSpreadMs = 7.0f;
        float feedbackDelayMs = 150.0f;
        float feedback = 0.75f;
        float feedbackDamp = 0.60f;
        float feedbackMix = 0.15f;
        float feedbackSpreadMs = 9.0f;

        ensureDelayLines(sampleRate, channels);
        int[] tapDelays = new int[tapDelayMs.length];
        for (int i = 0; i < tapDelayMs.length; i++) {
            // Example at 48000 Hz: taps of 89, 149, 227 and 313 ms become 4272, 7152, 10896 and
            // 15024 samples, all below the capacity of 24001.
            tapDelays[i] = Math.round(tapDelayMs[i] * sampleRate / 1000.0f);
            tapDelays[i] = Math.max(1, Math.min(this.leftDelay.capacity() - 1, tapDelays[i]));
        }
        int spreadSamples = Math.max(0, Math.round(stereoSpreadMs * sampleRate / 1000.0f));
        int feedbackDelaySamples = Math.round(feedbackDelayMs * sampleRate / 1000.0f);
        // 150 ms is 7200 samples at 48000 Hz; clamping to 1..capacity-1 keeps the read slot apart
        // from the write slot.
        feedbackDelaySamples = Math.max(1, Math.min(this.leftFeedback.capacity() - 1, feedbackDelaySamples));
        // The right feedback echo is 9 ms later than the left, which is 432 samples at 48000 Hz.
        int feedbackSpreadSamples = Math.max(0, Math.round(feedbackSpreadMs * sampleRate / 1000.0f));

        // One-pole lowpass coefficients: 0.24 of the previous filter state plus 0.76 of the new
        // delayed sample.
        float feedbackDamp1 = feedbackDamp * 0.4f;
        float feedbackDamp2 = 1.0f - feedbackDamp1;
        int end = off + len;
        if (channels == 2 && this.right != null) {
            // Steps one stereo frame at a time; if len is odd, the last sample is left untouched.
            for (int i = off; i + 1 < end; i += 2) {
                float l = samples[i] * (1.0f / 32768.0f);
                float r = samples[i + 1] * (1.0f / 32768.0f);
                float dl = l + this.leftDelay.process(l, tapDelays, tapGain, 0);
                // Right taps are shifted by spreadSamples, which is 336 at 48000 Hz, and then
                // clamped to the line length.
                float dr = r + this.rightDelay.process(r, tapDelays, tapGain, spreadSamples);
                float fl = dl + this.leftFeedback.process(dl, feedbackDelaySamples, feedback, feedbackDamp1, feedbackDamp2) * feedbackMix;
                float fr = dr + this.rightFeedback.process(dr, feedbackDelaySamples + feedbackSpreadSamples, feedback, feedbackDamp1, feedbackDamp2) * feedbackMix;
                // Each stage adds onto its input, so the comb/allpass network sees the dry signal
                // plus the early reflections plus the echo.
                samples[i] = toPcm(fl * dry + this.left.process(fl) * wet);
                samples[i + 1] = toPcm(fr * dry + this.right.process(fr) * wet);
            }
        } else {
            // Also used for interleaved stereo when no right Channel exists, treating both sides
            // as one stream.
            for (int i = off; i < end; i++) {
                float x = samples[i] * (1.0f / 32768.0f);
                float dx = x + this.leftDelay.process(x, tapDelays, tapGain, 0);
                float fx = dx + this.leftFeedback.process(dx, feedbackDelaySamples, feedback, feedbackDamp1, feedbackDamp2) * feedbackMix;
                samples[i] = toPcm(fx * dry + this.left.process(fx) * wet);
            }
        }
    }

    /**
     * Clamps to the 16-bit range instead of letting the cast wrap around.
     */
    private static short toPcm(float value) {
        if (value >= 1.0f) {
            return Short.MAX_VALUE;
        }
        if (value <= -1.0f) {
            return Short.MIN_VALUE;
        }
        return (short) (value * Short.MAX_VALUE);
    }

    /**
     * One reverb tail: eight lowpass-feedback comb filters averaged, then four allpass filters in
     * series; the buffers keep their state between calls.
     */
    private static final class Channel {
        private final float[][] combBuffers;
        private final int[] combCursors;
        private final float[] combStores;
        private final float[][] allpassBuffers;
        private final int[] allpassCursors;

        private Channel(int[] combTuning, int[] allpassTuning, int spread, float sampleRateScale) {
            this.combBuffers = new float[combTuning.length][];
            this.combCursors = new int[combTuning.length];
            this.combStores = new float[combTuning.length];
            for (int i = 0; i < combTuning.length; i++) {
                this.combBuffers[i] = new float[delayLength(combTuning[i] + spread, sampleRateScale)];
            }

            this.allpassBuffers = new float[allpassTuning.length][];
            this.allpassCursors = new int[allpassTuning.length];
            for (int i = 0; i < allpassTuning.length; i++) {
                this.allpassBuffers[i] = new float[delayLength(allpassTuning[i] + spread, sampleRateScale)];
            }
        }

        private static int delayLength(int tuning, float sampleRateScale) {
            return Math.max(1, Math.round(tuning * sampleRateScale));
        }

        private float process(float input) {
            float inputGain = 0.025f;
            float feedback = 0.96f;
            float damp = 0.999f;
            float damp1 = damp * 0.4f;
            float damp2 = 1.0f - damp1;
            // The 0.025 input gain keeps the recirculating comb energy small, since each comb
            // feeds back 0.96 of its filtered output.
            float x = input * inputGain;

            float sum = 0.0f;
            for (int i = 0; i < this.combBuffers.length; i++) {
                float[] buffer = this.combBuffers[i];
                int cursor = this.combCursors[i];
                float delayed = buffer[cursor];
                // Lowpass inside the feedback loop: with damp 0.999, damp1 is 0.3996 and damp2 is
                // 0.6004, so high frequencies fade faster in the tail.
                this.combStores[i] = delayed * damp2 + this.combStores[i] * damp1;
                buffer[cursor] = x + this.combStores[i] * feedback;
                // The cursor wraps at the buffer end, so each buffer is a ring whose delay equals
                // its length.
                this.combCursors[i] = cursor + 1 == buffer.length ? 0 : cursor + 1;
                sum += delayed;
            }

            float out = sum / this.combBuffers.length;
            for (int i = 0; i < this.allpassBuffers.length; i++) {
                float[] buffer = this.allpassBuffers[i];
                int cursor = this.allpassCursors[i];
                float delayed = buffer[cursor];
                // Allpass step with gain 0.5: the buffer stores the input plus half the delayed
                // value, and the output is the delayed value minus the input.
                buffer[cursor] = out + delayed * 0.5f;
                this.allpassCursors[i] = cursor + 1 == buffer.length ? 0 : cursor + 1;
                out = delayed - out;
            }
            return out;
        }
    }

    private static final class DelayLine {
        private final float[] buffer;
        private int cursor;

        private DelayLine(int capacity) {
            this.buffer = new float[capacity];
        }

        private int capacity() {
            return this.buffer.length;
        }

        /**
         * Reads every tap before writing the input, so a delay of d returns the sample written d
         * calls earlier; delay plus offset is capped at length-1.
         */
        private float process(float input, int[] delays, float[] gains, int offset) {
            float output = 0.0f;
            for (int i = 0; i < delays.length; i++) {
                int delay = Math.min(this.buffer.length - 1, delays[i] + offset);
                int read = this.cursor - delay;
                if (read < 0) {
                    read += this.buffer.length;
                }
                output += this.buffer[read] * gains[i];
            }
            this.buffer[this.cursor] = input;
            this.cursor = this.cursor + 1 == this.buffer.length ? 0 : this.cursor + 1;
            return output;
        }
    }

    private static final class FeedbackDelay {
        private final float[] buffer;
        private int cursor;
        private float filterStore;

        private FeedbackDelay(int capacity) {
            this.buffer = new float[capacity];
        }

        private int capacity() {
            return this.buffer.length;
        }

        /**
         * Returns the delayed sample itself. The buffer receives the input plus the
         * lowpass-filtered delayed sample times feedback, so the echo repeats every delay samples
         * and shrinks by roughly the feedback factor, 0.75 from process, on each pass.
         */
        private float process(float input, int delaySamples, float feedback, float damp1, float damp2) {
            int delay = Math.min(this.buffer.length - 1, Math.max(1, delaySamples));
            int read = this.cursor - delay;
            if (read < 0) {
                read += this.buffer.length;
            }

            float delayed = this.buffer[read];
            this.filterStore = delayed * damp2 + this.filterStore * damp1;
            this.buffer[this.cursor] = input + this.filterStore * feedback;
            this.cursor = this.cursor + 1 == this.buffer.length ? 0 : this.cursor + 1;
            return delayed;
        }
    }
}
