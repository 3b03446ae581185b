/*
 * Renders text from a bitmap font sheet of 26 glyphs per row and 3 rows, and holds one locale's
 * section of a text resource as numbered lines. The constructor resolves the locale, loads the
 * font, reads the matching section through loadLines and precomputes each line's pixel width,
 * which drawLineAligned uses for placement. The draw methods end in drawString, which maps each
 * character to a glyph cell and draws the sheet through a one-glyph clip.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MultiOutPut 
{
    /**
     * width and height are the area used for anchored placement; advance is the step between glyph
     * origins and lineCount the number of lines read from the section.
     */
    public int width, height, 
            charWidth,
            advance, 
            lineHeight, lineCount;
    int charHeight, spacing = 0, leading = 0; 
    /**
     * Capacity of lines and lineWidths; a section must hold at most this many lines.
     */
    static int maxLines = 122;
    int spaceWidth = 0;
    
    public String lines[];
    int lineWidths[];

    public static String locale = null;
    
    public String storedText;
    Image fontImage = null;

static final String gfxPath = "/gfx/";
    public MultiOutPut(int w, int h, int font, int sp, String fileString )
    {
        char c;
        int i, j;
        boolean space;

        this.lineCount=0;
        width = w;
        height = h;
        this.spacing = sp;

        lines = new String[maxLines];
        lineWidths = new int[maxLines];

        // The locale is taken from the game's language setting, then the device's
        // microedition.locale property, then en; the field is static, so every instance shares the
        // result.
        MultiOutPut.locale = GameMidlet.language;
        if (MultiOutPut.locale == null)
            MultiOutPut.locale = System.getProperty("microedition.locale");
          if (MultiOutPut.locale == null)
            MultiOutPut.locale = "en";
         try {
             fontImage = Image.createImage(gfxPath+"RegularFont"+font+".png");
         } catch (java.io.IOException exception) {
             System.out.println("Didnt find the font file (.png)");
         }

        // The sheet is split into 26 columns and 3 rows, so its size must be a multiple of those
        // for cells to line up.
        charWidth = fontImage.getWidth()/26;
        charHeight = fontImage.getHeight()/3;




        advance = charWidth + this.spacing;
        lineHeight = charHeight+ this.leading;

            // A space is about half a glyph step: advance 7 gives spaceWidth 4.
            spaceWidth = (advance/2)+1;
            this.loadLines(fileString);
            space = true;

            // Width of each line: spaceWidth per space, advance per other character, minus one
            // trailing spacing when the line ends in a non-space. Example: charWidth 6, spacing 1,
            // so advance 7; "ab c" gives 7+7+4+7-1 = 24, where the last glyph drawn by drawString
            // ends.
            for (j =0; j < lineCount ; j++)
            {
                lineWidths[j] = 0;
                for (i = 0 ; i < lines[j].length(); i++)
                {
                    space = false;
                    c = lines[j].charAt(i);
                    if (c == ' ')
                    {
                        lineWidths[j]+=spaceWidth;
                        space = true;
                    }
                    if (space == false)
                    {
                        lineWidths[j]+=advance;
                    }
                }
                if (space == false)
                {
                    lineWidths[j]-=this.spacing;
                }
            }
            System.gc();
    }

    boolean hasResource(String resource_name) {
        if (this.getClass().getResourceAsStream(resource_name) == null) {
            return false;
        }
        return true;
    }

    public void drawText(Graphics g, int x, int y, String text)
    {
        drawString(g,x,y,text);
    }

       /**
        * Counts characters, not pixels; lineWidths holds the drawn width.
        */
       public int getLineLength(int line)
    {
           return lines[line].length();
    }

        /**
         * Scans byte by byte for a header "[", compares only locale.length() bytes after the
         * bracket and then skips to "]", so locale fr also matches a header such as [fr-CA]. On a
         * mismatch the scan resumes at the next "[". Returns false if the stream ends before a
         * match or on an IOException.
         */
        boolean loadLines(String name) 
        {
            lineCount = 0;
            int i = 0, ln;
            byte tmp[] = new byte[1];
            byte locale_tmp[];
            String mess = "";
            boolean found = false;
            ln = locale.length();
            locale_tmp = locale.getBytes();
            InputStream in = this.getClass().getResourceAsStream(name);
            try {

                while (!found) 
                {
                    if (in.read(tmp) < 0)
                        return false;
                    if (tmp[0] == '[') 
                    {
                        found = true;
                        for (i = 0; i < ln; i++) 
                        {
                            in.read(tmp);
                            if (tmp[0] == locale_tmp[i]) {
                                continue;
                            }
                            i = ln;
                            found = false;
                        }
                        while (tmp[0] != ']') {
                            if (in.read(tmp) < 0)
                                return false;
                        }
                    }
                }
                mess = "";

                // saute la fin de ligne
                in.read(tmp);
                in.read(tmp);

                // Collects the section until the next "[" or the end of the stream. Lines must end
                // with CR LF: after "\r" the two reads take the LF and the first byte of the next
                // line, which then starts the new line. Text after the last CR LF is not stored,
                // and each byte becomes one char, so only single-byte text reads correctly.
                while (tmp[0] != '[') 
                {
                    if (in.read(tmp) < 0)
                        break;
                   if (tmp[0] == (byte) '\r') 
                    {
                        in.read(tmp);
                        in.read(tmp);
                        lines[lineCount] = mess;
                        mess = "";
                        lineCount++;
                    }
                    if (tmp[0] != '[') 
                    {
                        mess += (char) tmp[0];
                    }
                }
                return true;
            } catch (IOException ioex) 
            {
                System.out.println("ERROR: chargement trad.txt");
                return false;
            }

        }
    /**
     * Places line j inside the width by height area from its precomputed width; centering halves
     * the leftover space, so width 176 and line width 24 give an offset of 76.
     */
    public void drawLineAligned(Graphics g, int x, int y, int j, int anchor) {
        int posX = 0;
        int posY = 0;
        if ((anchor & Graphics.RIGHT) != 0) {
            posX = width - lineWidths[j];
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            posY = height - charHeight;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            posX = (width - lineWidths[j]) >> 1;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            posY = (height - charHeight) >> 1;
        }
        drawLine(g, posX + x, posY + y, j);
    }

    public void drawLine(Graphics g, int x, int y, int j)
    {
        drawString(g,  x, y, lines[j]);
    }

     /**
      * Glyph cells are numbered row by row: uppercase 0 to 25, lowercase 26 to 51, digits 52 to 61
      * (the code of "0" plus 4 is 52), then the listed punctuation. Other characters keep their
      * raw char code as the index.
      */
     void drawString(Graphics g, int x, int y, String s) 
     {
         int posx,posy;
                    int c;
            int len = s.length();
            boolean space = false;
            for (int i = 0; i < len; i++) {
                space = false;
                c = s.charAt(i);
                if(c == ' ')
                    space = true;
                    /*minuscule*/
                if (c >= 'a' && c <= 'z')
                    c = c - 'a' + 26;  //a-z
                    /*majuscule*/
                else if (c >= 'A' && c <= 'Z')
                    c = c - 'A';
                else if (c >= '0' && c <= '9')
                    c += 4;
                else if (c == '#')
                    c = 62;
                else if (c == '*')
                    c = 63;
                else if (c == ':')
                    c = 64;
               else if (c == '.')
                    c = 65;
               else if (c == ',')
                    c = 66;
               else if (c == '?')
                    c = 67;
               else if (c == '!')
                    c = 68;
               else if (c == '\'')
                    c = 69;
               else if (c == '-')
                    c = 70;
               else if (c == '/')
                    c = 72;
               else if (c == '\\')
                    c = 73;
                // Example: "c" maps to 28, so column 2 and row 1; the sheet is drawn shifted so
                // that cell lands at x, y inside the clip, and the last glyph's clip stays set.
                posx = (c % 26) * charWidth;
                posy = (c / 26) * charHeight;
                if(space == false)
                {
                    g.setClip(x, y, charWidth, charHeight);
                    g.drawImage(fontImage, x-posx , y-posy, 0);
                    x += advance;
                }
                else
                x+= spaceWidth;
            }
    }
    public void drawChar(Graphics g, int x, int y, char c)
    {
         drawString(g,x,y,"" + c);
    }
       public void drawStoredText(Graphics g, int x, int y)
    {
        drawString(g,x,y,storedText);
    }

       /**
        * Estimates the drawn width without building the string: one charWidth plus one advance per
        * extra digit, the same total as lineWidths. Example: 345 loops twice, so l = charWidth +
        * 2*advance. Values below 10, negatives included, count as one glyph.
        */
       public void drawNumber(Graphics g, int x, int y,int d,int anchor)
    {
        int posX = 0;
        int posY = 0;
        int l = charWidth;
        int tempd = d;
        while(tempd > 9)
        {
            tempd/=10;
            l+=advance;
        }
         if ((anchor & Graphics.RIGHT) != 0) {
            posX = width - l;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            posY = height - charHeight;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            posX = (width - l) >> 1;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            posY = (height - charHeight) >> 1;
        }
       drawText(g,posX+x,posY+y,""+d);
    }
    public void drawNumber(Graphics g, int x, int y,int d)
    {
        drawString(g,x,y,""+d);
        
    }

    }
