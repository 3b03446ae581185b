// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: a small
// replacement on MIDP 2.0 with only the members this game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 0x2000;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
