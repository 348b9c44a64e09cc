/*
 * Plays decoded 16-bit PCM through an OpenAL source for JLayer by streaming it into a ring of
 * eight OpenAL buffers. OpenAL setup is deferred to the first write, which takes channels and rate
 * from the decoder when one was given, otherwise from the constructor values, and needs an OpenAL
 * context that is already current. Each write may run the samples through CaveReverb, waits for a
 * free buffer, uploads and queues it, and restarts the source if it has stopped. The volume
 * actually heard is a decibel gain times a 0..1 volume, and close releases the source and buffers.
 */
package pers.XiaoShadiao.skydiao.utils.musicplayer;

import static org.lwjgl.openal.AL10.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.AudioDevice;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

import pers.XiaoShadiao.skydiao.config.ConfigManager;

public class OpenAlAudioDevice implements AudioDevice {
    /**
     * Number of buffers in the ring, so at most eight chunks can be queued; once all are queued, a
     * write must wait for one to finish playing.
     */
    private static final int QUEUE_SIZE = 8;
    /**
     * Longest time acquireBuffer polls for a played buffer; past it, write drops the chunk instead
     * of blocking the decoder.
     */
    private static final long WAIT_TIMEOUT_MS = 300;

    private Decoder decoder;
    private volatile boolean open;
    private volatile boolean inited;
    private int source = -1;
    private int[] buffers;
    private int bufferCursor;
    private int format;
    private int sampleRate;
    private int channels;
    private int framesWritten;
    /**
     * The no-argument constructor keeps -35 dB, which dbToLinear turns into a factor of
     * 10^(-1.75), about 0.0178; the explicit constructor sets 0 dB, a factor of 1.
     */
    private volatile float gainDb = -35f;
    private volatile float volume = 1f;
    /**
     * Used only when no decoder is set; init reads these instead of the decoder's output format.
     */
    private int explicitSampleRate;
    private int explicitChannels;
    /**
     * Direct buffer in native byte order, reused by each write and replaced by a larger one when a
     * chunk needs more bytes than it holds.
     */
    private ByteBuffer pcm;
    private CaveReverb reverb;
    /**
     * Config state seen by the previous write; a switch from off to on builds a new CaveReverb
     * rather than reusing the old one.
     */
    private boolean soundEffectEnabled;

    public OpenAlAudioDevice() {
    }

    /**
     * For callers that feed raw PCM without a decoder; channels must be 1 or 2 and the rate
     * positive, or the first write fails in init.
     */
    public OpenAlAudioDevice(int sampleRate, int channels) {
        this.explicitSampleRate = sampleRate;
        this.explicitChannels = channels;
        this.gainDb = 0f;
    }

    public void open() {
        this.open = true;
    }

    @Override
    public void open(Decoder decoder) {
        this.decoder = decoder;
        this.open = true;
    }

    public boolean isOpen() {
        return this.open;
    }

    @Override
    public void write(short[] samples, int off, int len) throws JavaLayerException {
        if (!this.open || len <= 0) {
            return;
        }
        if (!this.inited) {
            init();
        }
        // The setting is read on every write, so toggling it takes effect in the middle of a
        // track.
        boolean enableSoundEffect = Boolean.TRUE.equals(ConfigManager.enablemusicplayersoundeffect.getValue());
        if (enableSoundEffect) {
            if (!this.soundEffectEnabled) {
                this.reverb = new CaveReverb(this.sampleRate, this.channels);
            }
            this.reverb.process(samples, off, len, this.channels, this.sampleRate);
        }
        this.soundEffectEnabled = enableSoundEffect;

        // A source that ran dry has played every queued buffer. They are unqueued first, because
        // restarting the source would play its whole queue again.
        if (alGetSourcei(source, AL_SOURCE_STATE) == AL_STOPPED) {
            stopAndClear();
        }
        // Zero means no buffer came free in time or the thread was interrupted; the chunk is
        // dropped and not counted in the position.
        int buffer = acquireBuffer();
        if (buffer == 0) {
            return;
        }
        // Two bytes per 16-bit sample.
        if (pcm.capacity() < len * 2) {
            pcm = ByteBuffer.allocateDirect(len * 2).order(ByteOrder.nativeOrder());
        }
        pcm.clear();
        pcm.asShortBuffer().put(samples, off, len);
        // Writing through the short view leaves the byte buffer's position untouched, so the limit
        // is set to exactly the bytes uploaded.
        pcm.position(0).limit(len * 2);
        alBufferData(buffer, format, pcm, sampleRate);
        alSourceQueueBuffers(source, buffer);
        // Covers the first write and a restart after stopAndClear or an underrun.
        if (alGetSourcei(source, AL_SOURCE_STATE) != AL_PLAYING) {
            alSourcePlay(source);
        }
        framesWritten += len / channels;
    }

    @Override
    public void flush() {
        if (!this.inited) {
            return;
        }
        try {
            while (alGetSourcei(this.source, AL_BUFFERS_QUEUED) > 0) {
                if (alGetSourcei(this.source, AL_BUFFERS_PROCESSED) > 0) {
                    if (alSourceUnqueueBuffers(this.source) == 0) {
                        return;
                    }
                    continue;
                }
                if (alGetSourcei(this.source, AL_SOURCE_STATE) != AL_PLAYING) {
                    return;
                }
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Drops queued audio but keeps the source and buffers, so later writes keep working; the
     * written-frame count is not reset.
     */
    public void pauseAndClear() {
        if (!this.inited || this.source == -1) {
            return;
        }
        try {
            stopAndClear();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void close() {
        // Cleared first so that writes from the decoder return at once; the finally block resets
        // the handles even if an OpenAL call throws.
        this.open = false;
        if (!this.inited) {
            return;
        }
        this.inited = false;
        try {
            stopAndClear();
            alDeleteBuffers(this.buffers);
            alDeleteSources(this.source);
        } catch (Throwable ignored) {
        } finally {
            this.source = -1;
            this.buffers = null;
            this.reverb = null;
        }
    }

    @Override
    public int getPosition() {
        // Milliseconds of audio written, as JLayer expects; 22050 frames at 22050 Hz give 1000.
        return this.sampleRate <= 0 ? 0 : (int) (this.framesWritten * 1000L / this.sampleRate);
    }

    public void setGainDb(float gainDb) {
        this.gainDb = gainDb;
        applyGain();
    }

    public void setVolume(float volume) {
        // Clamped to 0..1; before init the value is only stored and init applies it.
        this.volume = Math.max(0f, Math.min(1f, volume));
        applyGain();
    }

    public float getVolume() {
        return this.volume;
    }

    private void applyGain() {
        if (!this.inited || this.source == -1) {
            return;
        }
        try {
            alSourcef(this.source, AL_GAIN, effectiveGain());
        } catch (Throwable ignored) {
        }
    }

    private float effectiveGain() {
        // Example: -35 dB and volume 0.5 give about 0.0178 × 0.5 ≈ 0.0089.
        return dbToLinear(this.gainDb) * this.volume;
    }

    /**
     * Sets up AL and ALC capabilities only if they are missing, and never creates a context.
     * Format errors and OpenAL failures become JavaLayerException; any other throwable is wrapped
     * in one.
     */
    private void init() throws JavaLayerException {
        try {
            long context = ALC10.alcGetCurrentContext();
            if (context == 0) {
                throw new JavaLayerException("Cannot create AudioDevice: OpenAL 上下文尚未就绪");
            }
            ALCCapabilities alcCaps;
            try {
                alcCaps = ALC.getCapabilities();
            } catch (IllegalStateException notInitialized) {
                alcCaps = ALC.createCapabilities(ALC10.alcGetContextsDevice(context));
            }

            try {
                AL.getCapabilities();
            } catch (IllegalStateException notInitialized) {
                AL.createCapabilities(alcCaps);
            }

            this.channels = this.decoder != null ? this.decoder.getOutputChannels() : this.explicitChannels;
            this.sampleRate = this.decoder != null ? this.decoder.getOutputFrequency() : this.explicitSampleRate;
            if ((this.channels != 1 && this.channels != 2) || this.sampleRate <= 0) {
                throw new JavaLayerException("Cannot create AudioDevice: 解码器输出格式无效");
            }
            this.format = this.channels == 1 ? AL_FORMAT_MONO16 : AL_FORMAT_STEREO16;
            this.reverb = new CaveReverb(this.sampleRate, this.channels);
            this.soundEffectEnabled = Boolean.TRUE.equals(ConfigManager.enablemusicplayersoundeffect.getValue());

            this.source = alGenSources();
            this.buffers = new int[QUEUE_SIZE];
            alGenBuffers(this.buffers);
            // alGetError also reports a failure from alGenBuffers, not just from alGenSources.
            if (this.source == 0 || alGetError() != AL_NO_ERROR) {
                throw new JavaLayerException("Cannot create AudioDevice: OpenAL 资源创建失败");
            }
            // Detach any static buffer so the source works in streaming mode
            alSourcei(this.source, AL_BUFFER, 0);
            alSourcef(this.source, AL_GAIN, effectiveGain());

            // Starts with room for 1152 samples per channel, the size of an MPEG Layer III frame;
            // write grows it for larger chunks.
            this.pcm = ByteBuffer.allocateDirect(1152 * this.channels * 2)
                    .order(ByteOrder.nativeOrder());
            // Set last, so a failed init leaves the device uninitialised and the next write tries
            // again.
            this.inited = true;
        } catch (JavaLayerException e) {
            throw e;
        } catch (Throwable e) {
            throw new JavaLayerException("Cannot create AudioDevice", e);
        }
    }

    /**
     * While fewer than QUEUE_SIZE buffers are queued, it hands out buffers in turn from the
     * cursor. Once the queue is full it checks every 5 ms, for up to WAIT_TIMEOUT_MS, for a buffer
     * that has played and unqueues it for reuse. It returns 0 on timeout or interrupt, and
     * restores the interrupt flag.
     */
    private int acquireBuffer() {
        if (alGetSourcei(this.source, AL_BUFFERS_QUEUED) < QUEUE_SIZE) {
            int buffer = this.buffers[this.bufferCursor];
            this.bufferCursor = (this.bufferCursor + 1) % QUEUE_SIZE;
            return buffer;
        }
        long deadline = System.currentTimeMillis() + WAIT_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            if (alGetSourcei(this.source, AL_BUFFERS_PROCESSED) > 0) {
                return alSourceUnqueueBuffers(this.source);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
        }
        return 0;
    }

    private void stopAndClear() {
        if (this.source == -1) {
            return;
        }
        // Stopping marks every queued buffer as played, which lets all of them be unqueued; the
        // loop also ends early if an unqueue returns 0.
        alSourceStop(this.source);
        int queued = alGetSourcei(this.source, AL_BUFFERS_QUEUED);
        while (queued > 0 && alSourceUnqueueBuffers(this.source) != 0) {
            queued--;
        }
    }

    /**
     * Values at or below -80 dB mean silence; otherwise 10^(db/20), so 0 dB gives 1 and -6 dB
     * about 0.501.
     */
    private static float dbToLinear(float db) {
        if (db <= -80f) {
            return 0f;
        }
        return (float) Math.pow(10.0, db / 20.0);
    }
}
