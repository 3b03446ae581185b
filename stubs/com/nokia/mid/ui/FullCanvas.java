// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: a small
// replacement on MIDP 2.0 with only the members this game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
