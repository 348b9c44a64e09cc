// Stand-in for the Morpher mod's CloudPlayerMotionSync (optional mod, not served here): plays and stops a model animation; no model is drawn.
package com.micaftic.morpher.cloud.client;

import com.micaftic.morpher.client.core.HostAnimatable;

public class CloudPlayerMotionSync {
    public static void play(HostAnimatable<?> entity, String path) {
    }

    public static void stop(HostAnimatable<?> entity) {
    }
}
