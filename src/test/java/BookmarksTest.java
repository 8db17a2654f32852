/*
 * Checks bookmarks end to end through the emulated phone. Each test starts from an empty Bookmarks
 * record store, adds bookmarks through a reader's commands, and then compares the list screen's
 * entries and the store's raw records. Record 1 carries the bookmark count in its first byte, and
 * the following records hold one bookmark each in the form Bookmark.fromBytes reads. The second
 * test builds a fresh BookmarkManager to show that the list is read back from the store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

public class BookmarksTest {

    /**
     * Copies a List screen's strings in index order, so that its whole contents can be compared in
     * one assertEquals.
     */
    private static java.util.List<String> items(List list) {
        java.util.List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++)
            items.add(list.getString(i));
        return items;
    }

    @Before
    public void noBookmarks() throws Exception {
        Phone.start();
        // The store may not exist yet, so a not-found error on delete is ignored.
        try {
            RecordStore.deleteRecordStore("Bookmarks");
        } catch (RecordStoreNotFoundException e) {}
        // Built after the delete, so any bookmarks the manager loads come from the emptied store.
        new BookmarkManager();
    }

    @Test
    public void bookmarkIsKeptListedAndOpened() throws Exception {
        ReaderCanvas reader = Phone.openChapter(1);
        Phone.press(reader, "書籤表");
        List list = Phone.waitFor(List.class);
        // With no bookmarks, the list shows a single placeholder entry.
        assertEquals(Arrays.asList("(無書簽)"), items(list));
        Phone.press(list, "返回");
        assertSame(reader, Phone.waitFor(ReaderCanvas.class));

        Phone.press(reader, "新建書籤");
        Form form = Phone.waitFor(Form.class);
        // The new-bookmark form opens with the title of the current chapter, here index 1.
        assertEquals("第二章　燈塔的主人", ((TextField) form.get(0)).getString());
        Phone.press(form, "取消");
        assertSame(reader, Phone.waitFor(ReaderCanvas.class));
        Phone.press(reader, "新建書籤");
        Phone.press(Phone.waitFor(Form.class), "確定");
        assertSame(reader, Phone.waitFor(ReaderCanvas.class));
        // After one save, the count byte of record 1 is 1.
        assertEquals(1, Phone.record("Bookmarks", 1)[0]);

        // Paging down moves the reader off the bookmarked spot, so opening the bookmark must bring
        // it back to 587, the start of chapter index 1.
        reader.keyPressed(reader.getKeyCode(Canvas.DOWN));
        Phone.press(reader, "書籤表");
        list = Phone.waitFor(List.class);
        // Each entry shows the one-based chapter number in brackets, followed by the title.
        assertEquals(Arrays.asList("[2]第二章　燈塔的主人"), items(list));
        Phone.press(list, "進入");
        assertSame(reader, Phone.waitFor(ReaderCanvas.class));
        assertEquals(587, reader.position);

        // From the chapter list, a bookmark opens a new reader.
        Phone.press(Phone.chapterList(), "書簽表");
        // Selecting row 0 fires List.SELECT_COMMAND rather than a labelled command.
        Phone.select(Phone.waitFor(List.class), 0);
        ReaderCanvas opened = Phone.waitFor(ReaderCanvas.class);
        assertNotSame(reader, opened);
        assertEquals(587, opened.position);
    }

    @Test
    public void deleteMovesLaterBookmarksUpAndTheNextStartLoadsThem() throws Exception {
        ReaderCanvas reader = null;
        // Chapters 0, 1 and 2 each get one bookmark, saved in that order, and the loop ends with
        // chapter 2's reader.
        for (int chapter = 0; chapter < 3; chapter++) {
            reader = Phone.openChapter(chapter);
            Phone.press(reader, "新建書籤");
            Phone.press(Phone.waitFor(Form.class), "確定");
        }
        Phone.press(reader, "書籤表");
        List list = Phone.waitFor(List.class);
        // Row 0 is chapter 0's bookmark, so that is the one deleted.
        list.setSelectedIndex(0, true);
        Phone.press(list, "刪除");
        java.util.List<String> left = Arrays.asList("[2]第二章　燈塔的主人", "[3]第三章　風雨之夜");
        assertEquals(left, items(list));
        // The count, then the bookmarks from the deleted one on, moved up; the freed record cleared.
        assertEquals(2, Phone.record("Bookmarks", 1)[0]);
        // The three bookmarks were in records 2 to 4; after the first is deleted, records 2 and 3
        // hold chapters 1 and 2.
        assertEquals(1, Bookmark.fromBytes(Phone.record("Bookmarks", 2)).chapter);
        assertEquals(2, Bookmark.fromBytes(Phone.record("Bookmarks", 3)).chapter);
        assertArrayEquals(new byte[] {0}, Phone.record("Bookmarks", 4));
        Phone.press(list, "返回");

        // A fresh BookmarkManager, as on the next start, must load the two remaining entries from
        // the store.
        new BookmarkManager();
        Phone.press(reader, "書籤表");
        assertEquals(left, items(Phone.waitFor(List.class)));
    }
}
