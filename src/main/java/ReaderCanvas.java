/*
 * Shows a book one page at a time and runs searching and saving of the exit position on a
 * background thread. The shared field position is the page's start offset in the whole book. Page
 * turns, percent jumps, bookmarks and search all set it. Then layoutPage reads characters from
 * there, wraps them to the screen width, stores how far it read in pageLength, and repaints. A
 * history stack of earlier page starts lets pageUp return to exact positions, and jumps clear it.
 * While worker is non-null, input only stops a search, and paint shows a progress message instead
 * of the page.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ReaderCanvas extends Canvas implements CommandListener, Runnable {

    public final Display display;
    /**
     * totalSize is the denominator for the scrollbar and all percent conversions.
     */
    public final BookIndex book;

    public int position;     // 当前页的起始 offset

    private final Displayable returnDisplay;
    private final BookReader textReader;

    /**
     * Page starts pushed by pageDown; pageUp treats a negative pop result as an empty history.
     */
    private final IntStack history;
    /**
     * One entry per screen line; a null entry marks the end of the page's text.
     */
    private final String[] lines;

    private final int top;
    private final int left;
    private final int textWidth;
    private final int height;
    private final Font font;
    private int lineHeight;
    private int linesPerPage;

    // 后台任务（搜索、保存位置）
    private Thread worker;
    /**
     * "search" or "saveLast"; selects what run does and how paint words the message.
     */
    private String task;
    private String message;
    /**
     * Screen shown when the background task ends.
     */
    private Displayable returnTo;
    /**
     * isBusy clears this on any command, key or tap during a search, which ends the searchForward
     * loop.
     */
    private boolean searching;

    /**
     * Amount of text consumed by the last layout; pageDown advances by it and the scrollbar draws
     * it in red.
     */
    private int pageLength;

    public ReaderCanvas(Bookmark bookmark, Displayable returnDisplay) {
        this.returnDisplay = returnDisplay;
        this.display = eBook.display;
        this.book = BookIndex.instance;
        this.font = ConfigStore.instance.getFont();

        addCommand(new Command("新建書籤", Command.OK, 3));
        addCommand(new Command("書籤表", Command.SCREEN, 4));
        addCommand(new Command("快速翻頁", Command.SCREEN, 5));
        addCommand(new Command("搜索", Command.SCREEN, 6));
        addCommand(new Command("返回", Command.BACK, 7));
        setCommandListener(this);

        this.history = new IntStack(10);
        this.textReader = new BookReader();
        this.left = 0;
        this.top = 0;
        // Leaves a 2-pixel column on the right for the position bar.
        this.textWidth = getWidth() - 2;
        this.height = getHeight();
        this.lineHeight = font.getHeight();
        this.linesPerPage = height / lineHeight;
        // Fonts 12 pixels or shorter lose one line and share the spare height, e.g. height 208 and
        // font 12 give 17 lines, then 16 lines of 13 pixels.
        if (lineHeight <= 12) {
            linesPerPage--;
            lineHeight = height / linesPerPage;
        }
        this.lines = new String[linesPerPage];

        this.worker = null;
        this.pageLength = 0;
        // Needs lines and textReader to exist already, because seekTo lays out the first page.
        seekTo(bookmark);
    }

    public void commandAction(Command command, Displayable disp) {
        // Commands are ignored while a task runs; isBusy also cancels a running search.
        if (isBusy()) return;
        // Each command above has a distinct priority, which serves as its identifier here.
        switch (command.getPriority()) {
            case 3:
                addBookmark();
                break;
            case 4:
                BookmarkManager.instance.show(this);
                break;
            case 5:
                showJumpDialog();
                break;
            case 6:
                this.display.setCurrent(new SearchForm(this));
                break;
            case 7:
                // A position of 0 is not saved; the previous screen is shown directly.
                if (position > 0) {
                    startTask("saveLast", "保存退出位置", returnDisplay);
                } else {
                    this.display.setCurrent(returnDisplay);
                }
                break;
        }
    }

    public void paint(Graphics g) {
        g.setFont(font);

        int canvasW = getWidth(), canvasH = getHeight();

        if (worker == null) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, canvasW, canvasH);

            // 绘制进度条和当前页在文件中的位置
            int scrollbarWidth = getWidth() - textWidth;
            g.setColor(0xc0c0ff);
            g.fillRect(textWidth, top, scrollbarWidth, height);
            g.setColor(0x0000ff);
            // Blue length is proportional to position, e.g. height 300, position 5000 and
            // totalSize 20000 give 75 pixels; the red segment for the current page follows it.
            int posy = height * position / book.totalSize;
            g.fillRect(textWidth, top, scrollbarWidth, posy);
            g.setColor(0xff0000);
            int pageLengthShown = height * pageLength / book.totalSize;
            g.fillRect(textWidth, top + posy, scrollbarWidth, pageLengthShown);

            // 绘制当前页文字
            g.setColor(0x000000);
            // Centres the leftover height, e.g. height 320 and lineHeight 12 leave 8 pixels, so
            // text starts at 4.
            int y = top + height % lineHeight / 2;
            for (int i = 0; i < lines.length && lines[i] != null; i++) {
                g.drawString(lines[i], left, y, Graphics.TOP | Graphics.LEFT);
                y += lineHeight;
            }
            return;
        } else {
            // 后台任务进行中
            String wmsg = task.equals("search") ? message + position * 100 / book.totalSize + "%" : message;
            int boxWidth = font.stringWidth(wmsg) + 8;
            int boxHeight = lineHeight + 6;
            g.setColor(0xc0c0ff);
            g.fillRect((canvasW - boxWidth) / 2, (canvasH - boxHeight) / 2, boxWidth, boxHeight);
            g.setColor(0x0000ff);
            g.drawString(wmsg, canvasW / 2, (canvasH - lineHeight) / 2, Graphics.TOP | Graphics.HCENTER);
            return;
        }
    }

    protected void keyPressed(int keyCode) {
        if (isBusy()) return;
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                case LEFT:
                    pageUp();
                    break;
                case RIGHT:
                case DOWN:
                    pageDown();
                    break;
                case FIRE:
                    showJumpDialog();
                    break;
            }
        } catch (IllegalArgumentException e) {}
    }

    // keyRepeated 映射到 keyPressed
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        if (isBusy()) return;
        // Left half: upper part turns back a page, lower part turns forward. Right half jumps to
        // the tapped height as a percent, e.g. y 150 of height 300 gives 50%.
        if (x < getWidth() / 2) {
            if (y < getHeight() / 2)
                pageUp();
            else
                pageDown();
            return;
        }
        seekToPercent((y - top) * 100 / height);
    }

    /**
     * Only one task runs at a time; a call while worker is set does nothing. This canvas is shown
     * first so the message is visible.
     */
    private void startTask(String key, String wmsg, Displayable ret) {
        if (worker == null) {
            task = key;
            returnTo = ret;
            message = wmsg;
            display.setCurrent(this);
            repaint();
            worker = new Thread(this);
            worker.start();
        }
    }

    public void run() {
        if (task.equals("saveLast")) {
            ConfigStore config = ConfigStore.instance;
            // Converts the absolute offset into the chapter and offset form kept in the config.
            config.lastPosition.chapter = book.chapterOf(position);
            config.lastPosition.offset = book.offsetInChapter(position);
            config.save();
        } else {
            if (task.equals("search"))
                searchForward(SearchForm.searchText);
        }
        // Clearing worker first lets paint and input return to normal before the next screen
        // appears.
        worker = null;
        display.setCurrent(returnTo);
        // The page laid out during the task was painted as the message, so it must be redrawn once
        // worker is null.
        if (returnTo == this)
            repaint();
    }

    private boolean isBusy() {
        if (worker != null) {
            if (task.equals("search"))
                searching = false;
            return true;
        }
        return false;
    }

    private void layoutPage() {
        // Clearing lets a shorter page, such as the end of the book, hide lines left from the
        // previous page.
        for (int i = 0; i < linesPerPage; i++)
            lines[i] = null;

        int linei = 0;
        textReader.loadChunk(position);
        StringBuffer line = new StringBuffer();
        while (linei < linesPerPage) {
            int ch = textReader.readChar();
            switch (ch) {
                // At end of text the partial line is kept, and the loop stops because linei is set
                // to linesPerPage.
                case -1:
                    lines[linei] = line.toString();
                    linei = linesPerPage;
                    continue;
                // Carriage returns are skipped so CRLF breaks act like LF.
                case '\r':
                    continue;
                case '\n':
                    // An empty line is not stored, so blank lines in the text take no screen
                    // space.
                    if (line.length() != 0) {
                        lines[linei++] = line.toString();
                        line.delete(0, line.length());
                    }
                    continue;
            }
            line.append((char) ch);
            // The character that overflows the width is pushed back with back() and starts the
            // next line.
            if (font.stringWidth(line.toString()) > textWidth) {
                textReader.back();
                line.deleteCharAt(line.length() - 1);
                lines[linei++] = line.toString();
                line.delete(0, line.length());
            }
        }
        // Measured from the reader's position after layout, so pageDown continues where this page
        // stopped.
        pageLength = textReader.position - position;
        // Makes the reader visible after a jump from another screen, such as the jump dialog or
        // the search form.
        display.setCurrent(this);
        repaint();
    }

    private void showJumpDialog() {
        display.setCurrent(new JumpCanvas(this));
    }

    private void pageUp() {
        if (position > 0) {
            int seekTo = history.pop();
            if (seekTo < 0) {
                // Without history, estimates the previous page start as one page of full-width
                // characters, e.g. 20 lines at width 240 with 12-pixel characters steps back 400.
                position = Math.max(0, position - linesPerPage * getWidth() / font.charWidth('中'));
            } else {
                position = seekTo;
            }
            layoutPage();
        }
    }

    private void pageDown() {
        // On the last page position stays the same, but the page is still laid out again.
        if (position + pageLength < book.totalSize) {
            history.push(position);
            position += pageLength;
        }
        layoutPage();
    }

    public void seekToPercent(int percent) {
        history.clear();
        // E.g. totalSize 20000 and 25 give 5000, which can fall in the middle of a line.
        position = book.totalSize * percent / 100;
        layoutPage();
    }

    public void seekTo(Bookmark bookmark) {
        history.clear();
        // Bookmarks store chapter and offset within the chapter; book converts them to an absolute
        // offset.
        position = book.offsetOf(bookmark.chapter, bookmark.offset);
        layoutPage();
    }

    private void addBookmark() {
        // The first line of the page becomes the bookmark's title.
        Bookmark bookmark = new Bookmark(lines[0], book.chapterOf(position), book.offsetInChapter(position));
        BookmarkManager.instance.beginCreate(bookmark, this);
    }

    public void startSearch(String text) {
        display.setCurrent(this);
        // A null text means no search is run, and the reader is simply shown again.
        if (text != null) {
            history.clear();
            searching = true;
            startTask("search", "正在搜索", this);
        }
    }

    private void searchForward(String text) {
        // Starts after the current page so the search does not find a match on that page again.
        position += pageLength;
        textReader.loadChunk(position);

        // buf0 keeps the tail of the previous chunk, so a match that crosses a chunk boundary is
        // still found in buf0 + buf1.
        String buf0 = "";
        String buf1 = "";
        while (searching && position < book.totalSize) {
            // Repaints the progress percent and yields so the UI thread can deliver a cancelling
            // key press.
            repaint();
            Thread.yield();

            buf0 = buf1;
            buf1 = textReader.readBuffer();
            int fromIndex = Math.max(0, position - textReader.bufferStart - buf0.length());
            int foundPos = (buf0 + buf1).indexOf(text, fromIndex);
            if (foundPos != -1) {
                // Maps the index back to an absolute offset, e.g. bufferStart 4096, buf0 length 2
                // and foundPos 5 give 4099.
                position = textReader.bufferStart + foundPos - buf0.length();
                break;
            }
            position = textReader.position;
            // Keeps only the last text.length() characters as overlap for the next chunk.
            buf1 = buf1.substring(Math.max(0, buf1.length() - text.length()));
        }
        // Lays out the page at the match, or at the point where the search stopped or was
        // cancelled.
        layoutPage();
    }
}
