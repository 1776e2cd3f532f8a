/*
 * Reads a whole resource into a list of text lines on open, which getInts and getImage then
 * address by index until close drops them. Opening again replaces the list, so one resource is
 * read at a time and every read must fall between open and close.
 */
package engine.gfx.sprite;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// A resource file of numbered chunks, one chunk a line: a data chunk is whole numbers
// separated by spaces, an image chunk is the name of a PNG resource, an empty line is an empty chunk.
public class SpriteSheet {
    private Vector chunks;

    public void open(String name) {
        chunks = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            InputStream in = getClass().getResourceAsStream(name);
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    chunks.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(name);
        }
        // A last line without a newline is kept, but only if it is not empty.
        if (line.length() > 0) {
            chunks.addElement(line.toString());
        }
    }

    public void close() {
        chunks = null;
    }

    public Image getImage(int index) {
        try {
            return Image.createImage(getClass().getResourceAsStream((String) chunks.elementAt(index)));
        } catch (IOException e) {
            throw new RuntimeException((String) chunks.elementAt(index));
        }
    }

    public int[] getInts(int index) {
        String chunk = ((String) chunks.elementAt(index)).trim();
        Vector numbers = new Vector();
        int start = 0;
        while (start < chunk.length()) {
            int end = chunk.indexOf(' ', start);
            if (end < 0) end = chunk.length();
            // Empty pieces from repeated spaces are skipped: "3  10 -2" gives 3, 10 and -2, and an
            // empty chunk gives an empty array.
            if (end > start) numbers.addElement(chunk.substring(start, end));
            start = end + 1;
        }
        int[] values = new int[numbers.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt((String) numbers.elementAt(i));
        }
        return values;
    }
}
