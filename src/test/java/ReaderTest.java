/*
 * Checks the reader against the sample book, which has three chapters starting at offsets 0, 587
 * and 1174 and is 1728 characters long. The tests cover opening chapters, paging forward and back,
 * the quick-jump bar, search, and saving the position on leaving. Positions are absolute character
 * offsets in the whole book, and each test reaches the reader through Phone and compares
 * reader.position with these figures. Search and saving run on a worker, so those tests call
 * Phone.waitIdle before checking results.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ReaderTest {
    /**
     * The chapters are 587, 587 and 554 characters long, so each start is the sum of the lengths
     * before it.
     */
    private final int[] chapterStarts = {0, 587, 1174};
    private final int totalSize = 1728;

    /**
     * Casts to the concrete screen and calls its keyPressed with the key code the canvas maps the
     * game action to.
     */
    private static void key(Canvas canvas, int gameAction) {
        if (canvas instanceof ReaderCanvas)
            ((ReaderCanvas) canvas).keyPressed(canvas.getKeyCode(gameAction));
        else
            ((JumpCanvas) canvas).keyPressed(canvas.getKeyCode(gameAction));
    }

    @Test
    public void chapterListOpensTheChosenChapterAtItsStart() throws Exception {
        ChapterList list = Phone.chapterList();
        assertEquals("海角燈塔", list.getTitle());
        assertEquals(3, list.size());
        Phone.select(list, 2);
        ReaderCanvas reader = Phone.waitFor(ReaderCanvas.class);
        assertEquals(chapterStarts[2], reader.position);
        assertTrue(Phone.lines(reader)[0].startsWith("第三章"));
    }

    @Test
    public void pagingRunsOnThroughBlocksAndChaptersAndBack() throws Exception {
        ReaderCanvas reader = Phone.openChapter(0);
        List<Integer> starts = new ArrayList<Integer>();
        StringBuilder read = new StringBuilder();
        // Stops when a key press leaves the position unchanged, marking the end of the book. Keys
        // alternate between DOWN and RIGHT so both forward keys are exercised, and null lines in
        // unfilled rows count as empty.
        for (int before = -1; reader.position != before; ) {
            before = reader.position;
            starts.add(before);
            for (String line : Phone.lines(reader))
                read.append(line == null ? "" : line);
            key(reader, starts.size() % 2 == 0 ? Canvas.DOWN : Canvas.RIGHT);
        }
        // Read in order with newlines dropped, the pages must reproduce the whole book, with
        // nothing skipped or repeated.
        assertEquals(Phone.bookText().replace("\n", ""), read.toString());
        int last = starts.size() - 1;
        // At least five pages are needed, so that each of the four backward steps below lands on a
        // recorded page start.
        assertTrue(last > 3);

        // UP, LEFT and a tap near the top each go back one page to a recorded start, and a tap
        // near the bottom then goes forward again.
        key(reader, Canvas.UP);
        assertEquals((int) starts.get(last - 1), reader.position);
        key(reader, Canvas.LEFT);
        assertEquals((int) starts.get(last - 2), reader.position);
        reader.pointerPressed(1, 1);
        assertEquals((int) starts.get(last - 3), reader.position);
        reader.pointerPressed(1, reader.getHeight() - 1);
        assertEquals((int) starts.get(last - 2), reader.position);

        // A tap on the right edge jumps in proportion to its height, so a quarter of the height
        // gives 1728 / 4 = 432.
        reader.pointerPressed(reader.getWidth() - 1, reader.getHeight() / 4);
        assertEquals(totalSize / 4, reader.position);
        // The jump cleared the page history, so UP goes back by a guess of one page.
        key(reader, Canvas.UP);
        assertTrue(reader.position > 0 && reader.position < totalSize / 4);
    }

    @Test
    public void quickJumpMovesTheBarWithinItsBoundsAndJumps() throws Exception {
        ReaderCanvas reader = Phone.openChapter(1);
        Phone.press(reader, "快速翻頁");
        JumpCanvas jump = Phone.waitFor(JumpCanvas.class);
        // Moving the bar and then cancelling leaves the position at the chapter start.
        key(jump, Canvas.DOWN);
        Phone.press(jump, "取消");
        assertSame(reader, Phone.waitFor(ReaderCanvas.class));
        assertEquals(chapterStarts[1], reader.position);

        // The bar opens at 33%: four steps of -10 stop at 0, then +10 and +2.
        key(reader, Canvas.FIRE);
        jump = Phone.waitFor(JumpCanvas.class);
        for (int i = 0; i < 4; i++)
            key(jump, Canvas.UP);
        key(jump, Canvas.DOWN);
        key(jump, Canvas.RIGHT);
        Phone.press(jump, "確定");
        assertSame(reader, Phone.waitFor(ReaderCanvas.class));
        // The bar ends at 12%, which gives 1728 * 12 / 100 = 207.
        assertEquals(totalSize * 12 / 100, reader.position);

        // From 11%, ten steps of +10 stop at 100, one of -2 gives 98%; FIRE jumps too.
        key(reader, Canvas.FIRE);
        jump = Phone.waitFor(JumpCanvas.class);
        for (int i = 0; i < 10; i++)
            key(jump, Canvas.DOWN);
        key(jump, Canvas.LEFT);
        // FIRE closes the bar and jumps without the confirm command; 1728 * 98 / 100 gives 1693 in
        // integer division.
        key(jump, Canvas.FIRE);
        assertEquals(totalSize * 98 / 100, reader.position);
    }

    @Test
    public void searchFindsTheNextOccurrenceAcrossBlocksThenEndsAtTheBookEnd() throws Exception {
        ReaderCanvas reader = Phone.openChapter(0);
        Phone.press(reader, "搜索");
        // Cancelling the search form leaves the position unchanged at 0.
        Phone.press(Phone.waitFor(SearchForm.class), "取消");
        assertSame(reader, Phone.waitFor(ReaderCanvas.class));
        assertEquals(0, reader.position);

        // 眼睛卻 stands at offsets 199 to 201 of chapter 2, across its first two blocks.
        Phone.press(reader, "搜索");
        SearchForm form = Phone.waitFor(SearchForm.class);
        ((TextField) form.get(0)).setString("眼睛卻");
        Phone.press(form, "搜索");
        Phone.waitIdle(reader);
        // A match moves the position to its first character: 587 + 199 = 786.
        assertEquals(chapterStarts[1] + 199, reader.position);
        assertTrue(Phone.lines(reader)[0].startsWith("眼睛卻"));

        Phone.press(reader, "搜索");
        form = Phone.waitFor(SearchForm.class);
        // The form opens again with the last search term.
        assertEquals("眼睛卻", ((TextField) form.get(0)).getString());
        Phone.press(form, "搜索");
        Phone.waitIdle(reader);
        // With no later occurrence, the position ends at the book's end, 1728.
        assertEquals(totalSize, reader.position);
    }

    @Test
    public void leavingSavesThePositionAndContinueReadsOnThere() throws Exception {
        ReaderCanvas reader = Phone.openChapter(1);
        key(reader, Canvas.DOWN);
        int position = reader.position;
        Phone.press(reader, "返回");
        Phone.waitIdle(reader);
        ChapterList list = Phone.waitFor(ChapterList.class);
        // Config record 1 holds the last position as a Bookmark, with a chapter and an offset
        // inside that chapter.
        Bookmark saved = Bookmark.fromBytes(Phone.record("Config", 1));
        assertEquals(1, saved.chapter);
        // The offset is relative to the chapter start, so it is the position minus 587.
        assertEquals(position - chapterStarts[1], saved.offset);

        Phone.press(list, "繼續閱讀");
        assertEquals(position, Phone.waitFor(ReaderCanvas.class).position);
        MainForm main = Phone.start();
        Phone.press(main, "繼續閱讀");
        assertEquals(position, Phone.waitFor(ReaderCanvas.class).position);
        // The next start, as eBook.run makes it, reads the position back.
        ConfigStore next = new ConfigStore();
        // Both objects are recreated, so lastPosition comes from the store rather than from the
        // running instance.
        new BookIndex();
        assertEquals(position - chapterStarts[1], next.lastPosition.offset);
    }
}
