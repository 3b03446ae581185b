/*
 * Draws a sprite sheet split into a grid of equal frames, loading it from its resource path on
 * first use unless preloaded. Every draw method first calls loadImage when needed and, after
 * invalidate has set dirty, builds a horizontally mirrored copy of the whole sheet. Frame indices
 * past the original frame count then select mirrored frames from that copy. The rows field is
 * shared state: buildCachedImage doubles it and release halves it again, so loadImage always
 * divides by the original row count. The aligned variants turn an anchor into a screen offset and
 * delegate to the plain draw methods.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {
   public static int screenWidth = 176;
    public static int screenHeight = 208;
    private String path;
    private int columns = 1;
    private int rows = 1;
    public Image image;
    public Image cachedImage;
    public int imageWidth = 0;
    public int imageHeight = 0;
    public int frameWidth = 1;
    public int frameHeight = 1;
    public boolean loaded;
boolean rendered = false;
/**
 * Set by invalidate and still set after release, so a reloaded sheet gets its mirror rebuilt on
 * the next draw.
 */
private boolean dirty = false;

    public Image2(String file, int columnNumber, int rowNumber, boolean preload) {
        cachedImage = null;
        rendered = false;
        dirty = false;
        path = file;
        columns = columnNumber;
        rows = rowNumber;
        image = null;
        loaded = false;
        if (preload) {
            loadImage();
        }
    }

    /**
     * Builds the mirrored copy at once when the sheet is loaded; otherwise dirty set and rendered
     * cleared make the next draw call build it.
     */
    public void invalidate()
    {
    rendered = false;
    dirty = true;
    if (loaded == true)
        buildCachedImage();
    }

    private void buildCachedImage()
    {
   if (loaded == false)
                loadImage();
            // The copy is as wide as the frame grid and as tall as the sheet; mirroring the full
            // sheet puts the frame from column c at column columns-1-c.
            cachedImage = DirectUtils.createImage(frameWidth*columns, imageHeight, 0x0);
            Graphics gcache = cachedImage.getGraphics();

            DirectGraphics dg = DirectUtils.getDirectGraphics(gcache);
            dg.drawImage(image, 0, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
            gcache = null;
            dg = null;
            // the mirrored frames count as extra rows
            rows = (imageHeight / frameHeight) << 1;
            rendered = true;
    }

    /**
     * Halving rows undoes the doubling from buildCachedImage, which loadImage needs to derive
     * frameHeight; dirty is set so the mirror is rebuilt after the next load.
     */
    public void release() {
        image = null;
        if (cachedImage != null) {
            cachedImage = null;
            rendered = false;
            dirty = true;
            rows >>= 1;
        }
        loaded = false;
    }

    /**
     * The anchor offset is measured against the screen size and frame size, then x and y are
     * added; anchor 0 draws at x, y. Example: BOTTOM with 40-pixel frames gives Y = 208 - 40 =
     * 168.
     */
    public void drawAligned(Graphics g, int x, int y, int anchor) {
        int X = 0;
        int Y = 0;
        if (loaded == false) {
            loadImage();
        }
        if (dirty == true && rendered == false) {
            buildCachedImage();
        }
        if (loaded == true) {
            if ((anchor & Graphics.BOTTOM) != 0) {
                Y = screenHeight - frameHeight;
            }
            if ((anchor & Graphics.RIGHT) != 0) {
                X = screenWidth - frameWidth;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                X = (screenWidth - frameWidth) / 2;
            }
            if ((anchor & Graphics.HCENTER) != 0) {
                Y = (screenHeight - frameHeight) / 2;
            }
            drawAt(g, X + x, Y + y);
        }
    }

    public void drawAt(Graphics g, int x, int y) {
        if (loaded == false) {
            loadImage();
        }
        if (loaded == true) 
        {
            if(dirty == true && rendered == false)
        {
            buildCachedImage();
        }
            g.drawImage(image, x, y, 0);
        }
    }

    // remplacer par directGraphics!!
    public void drawFrame(Graphics g, int x, int y, int frame) 
    {
        boolean flip = false;
        if (loaded == false) 
        {
            loadImage();
        }
        if (loaded == true) 
        {
            if(dirty == true && rendered == false)
            {
                buildCachedImage();
            }
            // After buildCachedImage, columns*rows>>1 is the original frame count and higher
            // indices are rebased onto the mirror. Example: 4 columns, 2 original rows, rows now
            // 4, so frame 10 becomes frame 2, flipped.
            if (dirty == true && frame >= (columns*rows>>1))
            {
                flip = true;
                frame -= (columns*rows>>1);
            }
          
            // The clip replaces any earlier one and stays set; the whole sheet is drawn shifted so
            // only the chosen cell shows inside it.
            g.setClip(x, y, frameWidth, frameHeight);
            int modulo = frame % columns;
            if (modulo < 0) {
                modulo = -modulo;
            }
            // the cache mirrors the whole sheet, so its columns run the other way
            if (flip == true)
                modulo = columns - 1 - modulo;
            // Continuing the example: frame 2 is column 2, mirrored to 4-1-2 = 1, so the copy is
            // shifted left by one frame width and not shifted up.
            int posx = x - (modulo * frameWidth);
            int posy = y - (frame / columns) * frameHeight;
            if(flip == true)
                g.drawImage(cachedImage, posx, posy, 0);
            else
            g.drawImage(image, posx, posy, 0);
        }
    }
     public void drawFrameAligned(Graphics g, int x, int y, int frame, int anchor) 
    {
        if (loaded == false) 
        {
            loadImage();
        }
        if (loaded == true) 
        {
            if(dirty == true && rendered == false)
            {
                buildCachedImage();
            }
            int X = 0;
            int Y = 0;
            if ((anchor & Graphics.BOTTOM) != 0) {
                Y = screenHeight - frameHeight;
            }
            if ((anchor & Graphics.RIGHT) != 0) {
                X = screenWidth - frameWidth;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                X = (screenWidth - frameWidth) / 2;
            }
            if ((anchor & Graphics.HCENTER) != 0) {
                Y = (screenHeight - frameHeight) / 2;
            }
            drawFrame(g, X + x, Y + y, frame);
        }
    }

        /**
         * Same frame selection as drawFrame, but the clip keeps only the upper frameHeight/2
         * pixels of the cell; with an odd frameHeight the integer division drops the middle row.
         */
        public void drawFrameHalfClip(Graphics g, int x, int y, int frame) {
            boolean flip = false;
            if (loaded == false) {
                loadImage();
            }
            if (loaded == true) {
                if (dirty == true && rendered == false) {
                    buildCachedImage();
                }
                if (dirty == true && frame >= (columns * rows >> 1)) {
                    flip = true;
                    frame -= (columns * rows >> 1);
                }
                g.setClip(x, y, frameWidth, frameHeight / 2);
                int modulo = frame % columns;
                if (modulo < 0) {
                    modulo = -modulo;
                }
                if (flip == true) {
                    modulo = columns - 1 - modulo;
                }
                int posx = x - (modulo * frameWidth);
                int posy = y - (frame / columns) * frameHeight;
                if (flip == true) {
                    g.drawImage(cachedImage, posx, posy, 0);
                } else {
                    g.drawImage(image, posx, posy, 0);
                }
            }
        }
    

    public void drawAlignedFrameHalfClip(Graphics g, int x, int y, int frame, int anchor) {
        int X = 0;
        int Y = 0;
        if (loaded == false) {
            loadImage();
        }
        if (loaded == true) {
            if (dirty == true && rendered == false) {
                buildCachedImage();
            }
            if ((anchor & Graphics.BOTTOM) != 0) {
                Y = screenHeight - frameHeight;
            }
            if ((anchor & Graphics.RIGHT) != 0) {
                X = screenWidth - frameWidth;
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                X = (screenWidth - frameWidth) / 2;
            }
            if ((anchor & Graphics.HCENTER) != 0) {
                Y = (screenHeight - frameHeight) / 2;
            }
            drawFrameHalfClip(g, X + x, Y + y, frame);
        }
    }

    /**
     * Cell size comes from integer division, so remainder pixels fall outside the last column or
     * row. Any exception, including a missing resource or zero columns or rows, leaves loaded
     * false and returns false.
     */
    public boolean loadImage() {
        try {
            image = Image.createImage(path);
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            frameWidth = imageWidth / columns;
            frameHeight = imageHeight / rows;
            loaded = true;
        } catch (Exception e) {
            loaded = false;
        }
        return loaded;
    }
}
