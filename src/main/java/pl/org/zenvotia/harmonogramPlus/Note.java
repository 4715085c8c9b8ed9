/*
 * Immutable holder of a note's database id, its day of month and its text, set once in the
 * constructor and read through getters.
 */
package pl.org.zenvotia.harmonogramPlus;

/**
 * A day's note of the shown month.
 */
public class Note {
    private final long id;
    private final int day;
    private final String text;

    public Note(long id, int day, String text) {
        this.id = id;
        this.day = day;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public int getDayInt() {
        return day;
    }

    public String getTextStr() {
        return text;
    }
}
