/*
 * Lets the user pick a reading position as a whole percentage of the book and passes it back to
 * the reader canvas. The starting percent comes from the reader's current offset. Arrow keys
 * change the percent and repaint a centred progress bar. OK or FIRE calls reader.seekToPercent,
 * which lays out that page and makes the reader current again. Cancel only shows the reader again,
 * and its position stays the same.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class JumpCanvas extends Canvas implements CommandListener {

    /**
     * Kept within 0..100 by adjustPercent.
     */
    private int percent;
    public final ReaderCanvas reader;

    public JumpCanvas(ReaderCanvas reader) {
        this.reader = reader;
        // Multiplying before dividing keeps the truncated result, e.g. position 2500 of totalSize
        // 10000 gives 25.
        percent = reader.position * 100 / reader.book.totalSize;

        addCommand(new Command("確定", Command.OK, 1));
        addCommand(new Command("取消", Command.CANCEL, 2));
        setCommandListener(this);
    }

    public void paint(Graphics g) {
        // Box is 4 pixels in from each side and 24 pixels tall, centred vertically.
        int boxWidth = getWidth() - 8, boxHeight = 24;
        int boxX = (getWidth() - boxWidth) / 2;
        int boxY = (getHeight() - boxHeight) / 2;

        // 边框
        g.setColor(0xffffff);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0x008000);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);

        // 进度条
        int barMaxWidth = boxWidth - 4, barHeight = 18;
        // Bar is centred in the box, leaving 2 pixels at each side and 3 at top and bottom (box 24
        // tall, bar 18).
        int barX = (getWidth() - barMaxWidth) / 2;
        int barY = (getHeight() - barHeight) / 2;
        // Width is proportional to percent, e.g. a 240-wide screen gives barMaxWidth 228, so 50%
        // draws 114 pixels.
        int barWidth = barMaxWidth * percent / 100;
        g.setColor(0xb0b0b0);
        g.fillRect(barX, barY, barWidth, barHeight);

        // 百分比文字
        g.setColor(0x000080);
        String msg = percent + "%";
        g.drawString(msg, getWidth() / 2, (getHeight() - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
    }

    public void commandAction(Command command, Displayable disp) {
        if (command.getCommandType() == Command.OK) {
            // seekToPercent lays out the page and sets the reader as the current display, so no
            // separate switch is needed here.
            reader.seekToPercent(percent);
        } else {
            reader.display.setCurrent(reader);
        }
    }

    protected void keyPressed(int keyCode) {
        try {
            // getGameAction throws IllegalArgumentException for an invalid key code; it is caught
            // below and the key is ignored.
            switch (getGameAction(keyCode)) {
                // Up and down move in steps of 10; left and right move in steps of 2.
                case UP:
                    adjustPercent(-10);
                    break;
                case DOWN:
                    adjustPercent(10);
                    break;
                case LEFT:
                    adjustPercent(-2);
                    break;
                case RIGHT:
                    adjustPercent(2);
                    break;
                case FIRE:
                    reader.seekToPercent(percent);
                    break;
            }
        } catch (IllegalArgumentException e) {}
    }

    protected void keyRepeated(int keyCode) {
        // A held key repeats the same step.
        keyPressed(keyCode);
    }

    private void adjustPercent(int delta) {
        // Clamps the result, e.g. 96 + 10 gives 100 and 1 - 2 gives 0.
        percent = Math.min(100, Math.max(0, percent + delta));
        repaint();
    }
}
