/*
 * Checks the book's rules on their own, mostly without screens. It covers position mapping in
 * BookIndex, block loading in BookReader, the Bookmark record form and its limits, and IntStack's
 * bounded stack. The BookIndex and BookReader tests call Phone.start first so the book's index is
 * loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class RulesTest {

    @Test
    public void bookIndexMapsPositionsUpToAndPastTheEnd() throws Exception {
        Phone.start();
        BookIndex book = BookIndex.instance;
        // Chapters of 587, 587 and 554 characters.
        assertEquals(1728, book.totalSize);
        // chapterOf maps an absolute position to the chapter that holds it, and 1728, one past the
        // last character, maps to 3, past the last chapter index.
        assertEquals(0, book.chapterOf(586));
        assertEquals(1, book.chapterOf(587));
        assertEquals(3, book.chapterOf(1728));
        assertEquals(586, book.offsetInChapter(586));
        // Position 600 lies 13 characters past chapter 1's start at 587.
        assertEquals(13, book.offsetInChapter(600));
        assertEquals(0, book.offsetInChapter(1728));
        // offsetOf is the inverse mapping: 587 + 13 = 600, and chapter 3 at offset 0 is the end of
        // the book.
        assertEquals(600, book.offsetOf(1, 13));
        assertEquals(1728, book.offsetOf(3, 0));
    }

    @Test
    public void bookReaderLoadsWholeBlocksAndRunsOnIntoTheNextChapter() throws Exception {
        Phone.start();
        String text = Phone.bookText();
        BookReader reader = new BookReader();
        // Blocks hold 200 characters, so position 250 loads the block that starts at 200.
        reader.loadChunk(250);
        assertEquals(200, reader.bufferStart);
        assertEquals(text.charAt(250), reader.readChar());
        // The last character of chapter 1 stands in its short third block; the next read opens
        // chapter 2's first block.
        reader.loadChunk(586);
        // Position 586 falls in the block starting at 400, which holds only 187 characters, up to
        // 587.
        assertEquals(400, reader.bufferStart);
        assertEquals(text.charAt(586), reader.readChar());
        assertEquals(text.charAt(587), reader.readChar());
        assertEquals(587, reader.bufferStart);
        // readBuffer returns the whole loaded block, the 200 characters from 587 to 787, and moves
        // position to its end.
        assertEquals(text.substring(587, 787), reader.readBuffer());
        assertEquals(787, reader.position);
        // No block lies past the end: the loaded one stays and reading gives -1.
        reader.loadChunk(1728);
        assertEquals(587, reader.bufferStart);
        assertEquals(-1, reader.readChar());
    }

    @Test
    public void bookmarkRecordForm() {
        byte[] record = new Bookmark("燈塔", 2, 40).toBytes();
        Bookmark read = Bookmark.fromBytes(record);
        assertEquals("燈塔", read.title);
        assertEquals(2, read.chapter);
        assertEquals(40, read.offset);
        // A record one byte short cannot be parsed, so the result is null.
        assertNull(Bookmark.fromBytes(Arrays.copyOf(record, record.length - 1)));
        // A null title is stored and read back as an empty string.
        assertEquals("", Bookmark.fromBytes(new Bookmark(null, 1, 5).toBytes()).title);
        // Titles are cut to 16 characters.
        assertEquals("0123456789abcdef", new Bookmark("0123456789abcdefgh", 0, 0).title);
        Bookmark negative = new Bookmark("x", -1, -7);
        // A negative chapter and offset are both raised to 0.
        assertEquals(0, negative.chapter);
        assertEquals(0, negative.offset);
    }

    @Test
    public void intStackDropsTheOldestWhenFullAndGivesMinusOneWhenEmpty() {
        IntStack stack = new IntStack(3);
        // With capacity 3, pushing 1 to 4 drops the 1, so the pops give 4, 3 and 2, then -1 once
        // the stack is empty; pushing still works after that.
        for (int i = 1; i <= 4; i++)
            stack.push(i);
        assertEquals(4, stack.pop());
        assertEquals(3, stack.pop());
        assertEquals(2, stack.pop());
        assertEquals(-1, stack.pop());
        stack.push(9);
        assertEquals(9, stack.pop());
    }
}
