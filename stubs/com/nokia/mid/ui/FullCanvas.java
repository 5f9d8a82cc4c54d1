package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's UI API FullCanvas, which no registry serves: a Canvas that covers the
 * whole screen, through MIDP 2.0's full-screen mode. Nothing more of Nokia's API is here.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
