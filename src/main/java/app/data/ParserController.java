/*
 * Holds one start and end pair; setRange overwrites both, with no check that start comes before
 * end.
 */
package app.data;

/**
 * Keeps the range that a keyboard F1 frame gives.
 */
public class ParserController {
    public int start;
    public int end;

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
