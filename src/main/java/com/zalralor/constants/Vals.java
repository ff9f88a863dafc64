package com.zalralor.constants;

import android.graphics.Point;

public final class Vals {

    /** The design resolution backgrounds and photocards are made for (portrait width x height, dp). */
    public static final Point DESIGN_DIMS = new Point(320, 480);

    private Vals() {
    }
}
