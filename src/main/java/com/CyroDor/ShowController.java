/*
 * Interprets incoming text commands and updates static display state, calling CyroDor refresh
 * methods after each change. handleMessage dispatches on the prefix: txt:, llt:, cta:, push:,
 * snd:, or otherwise a lighting frame such as u:N;m:values. A frame is dropped unless it targets
 * this instance's universe, and five values are then sliced out for this fixture. Timed effects
 * are posted to the main looper with Handlers and carry the sequence number current when they were
 * scheduled. Each accepted frame increments sequence, so scheduleFade and scheduleStep reset the
 * lamp and stop when a call carries an older number. Messages enter through replaceMessage, which
 * queues one and starts a worker thread, or through handlePacket, which clears the duplicate
 * filter first.
 */
package com.CyroDor;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ShowController {
    /**
     * These fields are static and shared by every instance. handleMessage ignores a message equal
     * to lastCommand.
     */
    public static String lastCommand = "";
    public static String lastDmx = "";
    public static String text = "";
    public static String lowerText = "";
    public static String ctaLabel = "";
    public static String ctaSubLabel = "";
    public static String ctaHint = "";
    public static boolean active = true;
    public static String pushMessage = "";
    public static String soundName = "";
    public static boolean lightOn = false;
    public static int level = 0;
    public static int effectId = 0;
    public static int effectValue = 0;
    public static boolean hidden = false;

    /**
     * replaceMessage keeps at most one pending message here; because the queue is concurrent, the
     * worker thread and the caller can touch it at the same time.
     */
    public ConcurrentLinkedQueue<String> messageQueue = new ConcurrentLinkedQueue<>();
    /**
     * This instance's address within a frame. FixtureListTask may set both to -1, which
     * handleMessage turns into 1 before reading a frame.
     */
    public int universe = 1;
    public int fixture = 1;
    public boolean started = false;

    int lastColor;
    int lastEffectId;
    int lastEffectValue;
    /**
     * sequence is incremented once per accepted lighting frame and identifies the current effect
     * chain. holdMs is -1 until the first fade sets it.
     */
    int sequence = 0;
    int holdMs = -1;
    String lastCta = "";
    String lastPush = "";
    String lastSound = "";

    Random random = new Random();

    private void resetPending() {
        setLightOn(false);
    }

    private void deactivate() {
        active = false;
        CyroDor.refreshSkinView();
    }

    /**
     * The last color is recorded even when this call is stale. With creep, the lamp is turned on
     * and RefreshTask is posted after a pulse: 60 ms gives 15, and 500 ms gives 100. When
     * immediate is false, LayoutApplyTask is also posted after the full duration.
     */
    final void scheduleFade(final int start, final int finish, int last, final int duration, final int holdTime, final int seq, final Boolean immediate, final Boolean creep) {
        lastColor = last;
        if (seq != sequence) {
            resetPending();
            return;
        }

        CyroDor.showUniverseFixture(start, finish, duration, false);
        if (creep) {
            setLightOn(true);
            Handler refreshHandler = new Handler(Looper.getMainLooper());
            int pulseDuration = duration < 100 ? (duration / 4) : 100;
            refreshHandler.postDelayed(new RefreshTask(this), pulseDuration);
        }
        if (!immediate) {
            Handler workerHandler = new Handler(Looper.getMainLooper());
            workerHandler.postDelayed(new LayoutApplyTask(this, start, finish, duration, seq, creep), duration);
        }
    }

    /**
     * With trail, one random color from codes 1 to 9 is used for both slots. Phase 0 becomes
     * nextPhase 1, which shows the first color and, if light is set, turns the lamp on. Phase 1
     * shows the second color and turns the lamp off. handleMessage always starts with phase 0, so
     * the first color appears first.
     */
    final void scheduleStep(final int first, final int second, final int dwell, final int phase, final int seq, final Boolean trail, final Boolean light) {
        if (seq != sequence) {
            resetPending();
            return;
        }

        int snapshotFirst;
        int snapshotSecond;
        if (trail) {
            snapshotFirst = colorForCode(randomInRange(1, 9));
            snapshotSecond = snapshotFirst;
        } else {
            snapshotFirst = first;
            snapshotSecond = second;
        }

        // Alternate between the two colors on every step
        int nextPhase = phase == 1 ? 0 : 1;
        boolean splitWays = nextPhase == 1;
        if (splitWays) {
            setLevel(snapshotFirst);
        } else {
            setLevel(snapshotSecond);
        }

        if (light) {
            if (splitWays) {
                setLightOn(true);
            } else {
                setLightOn(false);
            }
        }

        /* Schedule the next step after the dwell time */
        Handler handler = new Handler(Looper.getMainLooper()); // Use main looper if executing code within UI
        // DispatchTask receives the snapshot colors, so a trail keeps the color chosen for this
        // step rather than the originals.
        handler.postDelayed(new DispatchTask(this, snapshotFirst, snapshotSecond, dwell, nextPhase, seq, trail, light), dwell);
    }

    /**
     * Restores the duplicate-tracking fields to their starting sentinels (-1 or empty), so later
     * checks in setEffect and handleMessage compare against these instead of earlier values.
     */
    public void clearState() {
        lastColor = -1;
        lastEffectId = -1;
        lastEffectValue = -1;
        holdMs = -1;
        lastCta = "";
        lastPush = "";
        lastSound = "";
    }

    /**
     * Also updates lastColor, which handleMessage uses to skip setting a color that has not
     * changed.
     */
    public void setLevel(int newLevel) {
        level = newLevel;
        lastColor = level;
        CyroDor.refreshWaitingText();
    }

    /**
     * Skips a repeat of the last recorded effect. setEffect does not record it itself;
     * handleMessage stores lastEffectId and lastEffectValue after the effect block.
     */
    public void setEffect(int newId, int newValue) {
        if (lastEffectId == newId && lastEffectValue == newValue)
            return;

        effectId = newId;
        effectValue = newValue;

        CyroDor.showWaitingScreen();
    }

    /**
     * Clearing the queue first means only the newest message is still waiting, and each call
     * starts another worker thread.
     */
    public void replaceMessage(String message) {
        messageQueue.clear();
        messageQueue.offer(message);

        startWorker();
    }

    public void setLightOn(boolean value) {
        lightOn = value;
        CyroDor.refreshLampState();
    }

    /**
     * Codes 1 to 9 are never black, so randomInRange(1, 9) always yields a visible color.
     */
    public int colorForCode(int code) {
        switch (code) {
            case 1:
            case 7:
                return Color.YELLOW;
            case 2:
            case 9:
                return Color.RED;
            case 3:
                return Color.WHITE;
            case 4:
                return Color.CYAN;
            case 5:
                return Color.BLUE;
            case 6:
                return Color.GREEN;
            case 8:
                return Color.MAGENTA;
            case 0:
            default:
                return Color.BLACK;
        }
    }

    public void startWorker() {
        Thread thread = new Thread(new QueueDrainer(this));
        thread.start();
    }

    /**
     * Unlike setEffect, this has no duplicate check; sound playback is posted to the main thread.
     */
    public void applyEffect(int id, int value) {
        effectId = id;
        effectValue = value;

        new Handler(Looper.getMainLooper()).post(new PlayAudioTask());
    }

    public void handleMessage(final String message) {
        // This duplicate filter uses string equality, so resending the same text does nothing
        // until handlePacket clears lastCommand.
        if (message == null || message.equals("") || message.equals(lastCommand))
            return;

        lastCommand = message;
        // The started flag is set on the first accepted message, and text and lower text are
        // cleared only that once.
        if (!started) {
            started = true;
            text = "";
            CyroDor.hideWaitingScreen();
            lowerText = "";
            CyroDor.showConnectionLost();
            CyroDor.refreshSlideImage();
        }
        hidden = false;
        // Example: txt:hello sets text to hello and clears the hint and the current effect.
        if (message.substring(0, 4).equals("txt:")) {
            ctaHint = "";
            effectId = 0;
            effectValue = 0;
            text = message.substring(4, message.length());
            CyroDor.hideWaitingScreen();
        } else if (message.substring(0, 4).equals("llt:")) {
            lowerText = message.substring(4, message.length());
            CyroDor.showConnectionLost();
        } else if (message.substring(0, 4).equals("cta:")) {
            if (message == lastCta) {
                return;
            }
            // Example: cta:Go,Now,tap sets label Go, sub-label Now and hint tap, and clears the
            // effect. cta:Go sets an empty sub-label and leaves the hint and effect as they were.
            String[] parts = message.substring(4, message.length()).split("\\,");
            text = "";
            ctaLabel = parts[0];
            ctaSubLabel = parts.length >= 2 ? parts[1] : "";
            if (parts.length >= 3) {
                effectId = 0;
                effectValue = 0;
                ctaHint = parts[2];
            }

            CyroDor.showActionButton();
            lastCta = message;
        } else {
            // Any message that is not a call-to-action clears lastCta; lastPush and lastSound are
            // cleared the same way as a message falls past their branches.
            lastCta = "";
            if (message.startsWith("push:")) {
                if (message == lastPush) {
                    return;
                }
                // The push prefix is five characters long, so the payload starts at index 5 rather
                // than 4.
                pushMessage = message.substring(5, message.length());

                new Handler(Looper.getMainLooper()).post(new NotifyTask());
                lastPush = message;
            } else {
                lastPush = "";
                if (message.substring(0, 4).equals("snd:")) {
                    if (message == lastSound) {
                        return;
                    }
                    soundName = message.substring(4, message.length());

                    CyroDor.clearDmxMessage();
                    lastSound = message;
                } else {
                    lastSound = "";
                    lastDmx = message;

                    int effectMode = 0;

                    // -1 means a single-fixture setup; it is treated as universe 1 and fixture 1.
                    if (universe == -1)
                        universe = 1;
                    if (fixture == -1)
                        fixture = 1;

                    // Example frame: u:2;m:0,0,0,0,0,10,255,0,0,8 with universe 2 and fixture 2
                    // reads slice 5 to 9. That gives code 10, colour rgb(255,0,0) and mode 8. Only
                    // the text after each colon is used.
                    String[] sections = message.split("\\;");

                    String uniPart = sections[0];
                    String matPart = sections[1];
                    int dwell;
                    String[] payload;
                    int mode;
                    int code;

                    int messUniverse = Integer.parseInt(uniPart.split("\\:")[1]);
                    if (messUniverse != universe)
                        return;

                    int newLevel;

                    /* Map to the correct fixture batches */
                    if (!matPart.equals("")) {
                        String[] matParts = matPart.split("\\:")[1].split("\\,");
                        // Fixture n needs values up to index 5n-1; a shorter list drops the frame
                        // without changing any state or the sequence.
                        if (((fixture - 1) * 5) + 5 <= matParts.length) {
                            payload = Arrays.copyOfRange(matParts, (fixture - 1) * 5, ((fixture - 1) * 5) + 5);
                            if (payload.length == 5) {
                                code = Integer.parseInt(payload[0]); // First number represents the effect code
                                newLevel = Color.rgb(Integer.parseInt(payload[1]), Integer.parseInt(payload[2]), Integer.parseInt(payload[3])); // RGB color
                                mode = Integer.parseInt(payload[4]); // Final number represents the time variable
                            } else {
                                resetPending();
                                return;
                            }
                        } else {
                            return;
                        }
                    } else {
                        // An empty material part means black with code 255, so only the colour is
                        // updated and the whole effect block below is skipped.
                        code = 255;
                        mode = 0;
                        newLevel = Color.BLACK;
                    }

                    // Incremented before any scheduling, so every fade or step scheduled for
                    // earlier frames now carries a stale number.
                    sequence++;
                    if (newLevel != lastColor)
                        setLevel(newLevel);

                    /* Perform the correct effect */
                    if (code != 255) {
                        if (code < 252) {
                            if (code >= 251) {
                                if (mode == 255)
                                    setLightOn(true);
                                else
                                    setLightOn(false);
                            } else {
                                boolean creep;
                                if (code >= 241) {
                                    // Fade timing is mode times 25 ms, floored at 40: mode 1 gives
                                    // 40 ms and mode 8 gives 200 ms.
                                    int stretch = mode * 25;
                                    dwell = stretch >= 40 ? stretch : 40;
                                    if (holdMs == -1)
                                        holdMs = dwell;

                                    // The fade's starting colour is passed as last, so
                                    // scheduleFade stores black as the current colour.
                                    lastColor = Color.BLACK;
                                    holdMs = dwell;

                                    creep = (code) == 250;
                                    scheduleFade(Color.BLACK, newLevel, lastColor, dwell, holdMs, sequence, true, creep);
                                    return;
                                } else if (code >= 231) {
                                    int stretch = mode * 25;
                                    dwell = stretch >= 40 ? stretch : 40;
                                    if (holdMs == -1)
                                        holdMs = dwell;

                                    // Fading out starts from the frame colour, which is recorded
                                    // as the current colour instead.
                                    lastColor = newLevel;
                                    holdMs = dwell;

                                    creep = (code) == 240;
                                    scheduleFade(newLevel, Color.BLACK, lastColor, dwell, holdMs, sequence, true, creep);
                                    return;
                                } else if (code >= 221) {
                                    int stretch = mode * 25;
                                    dwell = stretch >= 40 ? stretch : 40;
                                    if (holdMs == -1)
                                        holdMs = dwell;

                                    creep = (code) == 230;
                                    scheduleFade(Color.BLACK, newLevel, lastColor, dwell, holdMs, sequence, false, creep);
                                    return;
                                } else if (code >= 201) {
                                    int stretch = mode * 25;
                                    dwell = stretch >= 40 ? stretch : 40;
                                    if (holdMs == -1)
                                        holdMs = dwell;

                                    creep = (code) == 220;
                                    scheduleFade(newLevel, Color.BLACK, lastColor, dwell, holdMs, sequence, false, creep);
                                    return;
                                } else if (code >= 151) {
                                    // Step timing is mode times 5 ms, floored at 40: mode 20 gives
                                    // 100 ms and mode 4 gives 40 ms.
                                    int stretch = mode * 5;
                                    dwell = stretch >= 40 ? stretch : 40;
                                    // The frame's colour is replaced by a random one from codes 1
                                    // to 9 before the step starts.
                                    newLevel = colorForCode(randomInRange(1, 9));

                                    creep = (code) == 200;
                                    scheduleStep(newLevel, Color.BLACK, dwell, effectMode, sequence, false, creep);
                                    return;
                                } else if (code >= 101) {
                                    int stretch = mode * 5;
                                    dwell = stretch >= 40 ? stretch : 40;

                                    creep = (code) == 150;
                                    scheduleStep(newLevel, Color.BLACK, dwell, effectMode, sequence, true, creep);
                                    return;
                                } else if (code >= 51) {
                                    int stretch = mode * 5;
                                    dwell = stretch >= 40 ? stretch : 40;

                                    creep = (code) == 100;
                                    scheduleStep(newLevel, Color.BLACK, dwell, effectMode, sequence, false, creep);
                                    return;
                                } else if (code >= 41) {
                                    // Effect codes below 51 do not return here, so they fall
                                    // through and are recorded in lastEffectId and
                                    // lastEffectValue; fades, steps and blackout return before
                                    // that point.
                                    applyEffect(code, mode);
                                } else if (code >= 31) {
                                    hidden = true;
                                    text = "";
                                    setEffect(code, mode);
                                } else if (code >= 1) {
                                    hidden = false;
                                    text = "";
                                    setEffect(code, mode);
                                } else {
                                    // Code 0 sets black, turns the lamp off, marks the show
                                    // inactive and clears the effect; it returns without
                                    // recording.
                                    if (code >= 0) {
                                        /* All signals to black */
                                        setLevel(Color.BLACK);
                                        setLightOn(false);
                                        deactivate();
                                        setEffect(0, 0);
                                    }
                                    return;
                                }
                            }
                        } else {
                            setEffect(code, mode);
                        }

                        // Recorded so that setEffect can skip an identical code and mode on the
                        // next frame.
                        lastEffectId = code;
                        lastEffectValue = mode;
                    }
                }
            }
        }
    }

    /**
     * Clearing lastCommand forces an identical packet to be processed again.
     */
    public void handlePacket(String packet) {
        lastCommand = "";
        handleMessage(packet);
    }

    /**
     * Example: randomInRange(1, 9) calls nextInt(9), which returns 0 to 8, then adds 1, giving 1
     * to 9.
     */
    public int randomInRange(int min, int max) {
        // nextInt excludes the top value so we have to add 1 to include
        // the top value
        return random.nextInt((max - min) + 1) + min;
    }
}
