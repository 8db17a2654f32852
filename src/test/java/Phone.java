/*
 * Drives the eBook MIDlet from tests. start launches the MIDlet once and later returns to its main
 * form, while the navigation helpers press labelled commands and then poll with waitFor until the
 * expected screen is current. Commands and listeners are reached by reflection on Displayable's
 * own methods, and the reader's private fields are read by reflection as well. The emulator, the
 * main form and the record stores are shared by every test in the JVM, so each test begins with
 * start, and stored data persists across tests unless a test deletes it.
 */
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts the eBook MIDlet once in MicroEmulator's headless mode, inside the test JVM, and acts on
 * its screens as a user does: through the commands each screen holds.
 */
public class Phone {
    /**
     * Set only by start; null means the MIDlet has not yet been launched in this JVM.
     */
    private static MainForm main = null;

    /** Starts the MIDlet on first use and shows its main form; later calls show the same form. */
    public static synchronized MainForm start() throws Exception {
        if (main == null) {
            // The JAD is found on the test class path and handed to the emulator as a file path,
            // so its properties are loaded.
            String jad = new File(Phone.class.getResource("/eBook.jad").toURI()).getPath();
            // Loading the MIDlet through the system class loader lets test code share its classes
            // and static fields, such as eBook.display and BookIndex.instance.
            Headless.main(new String[] {"--appclassloader", "system", "eBook", "--propertiesjad", jad});
            main = waitFor(MainForm.class);
        }
        return show(main);
    }

    /**
     * Waits on the screen's class, so the wait ends at once if a screen of that class is already
     * current.
     */
    public static <T extends Displayable> T show(T screen) throws InterruptedException {
        eBook.display.setCurrent(screen);
        waitFor(screen.getClass());
        return screen;
    }

    public static ChapterList chapterList() throws Exception {
        press(start(), "看書");
        return waitFor(ChapterList.class);
    }

    public static ReaderCanvas openChapter(int chapter) throws Exception {
        ChapterList list = chapterList();
        list.setSelectedIndex(chapter, true);
        press(list, "進入");
        return waitFor(ReaderCanvas.class);
    }

    public static Displayable current() {
        return eBook.display.getCurrent();
    }

    /** Polls up to five seconds for a screen of exactly the given class to become current. */
    public static <T> T waitFor(Class<T> type) throws InterruptedException {
        // Compares classes exactly, so a subclass does not match. After 100 polls of 50 ms the
        // cast is made anyway: it returns null if nothing is current and throws ClassCastException
        // if another screen is.
        for (int i = 0; i < 100 && (current() == null || current().getClass() != type); i++)
            Thread.sleep(50);
        return type.cast(current());
    }

    /** Waits until the reader's background task (search, saving the position) has ended. */
    public static void waitIdle(ReaderCanvas reader) throws Exception {
        // Polls up to 200 times at 50 ms, ten seconds in all, and returns silently if the worker
        // field is still set.
        for (int i = 0; i < 200 && field(reader, "worker") != null; i++)
            Thread.sleep(50);
    }

    public static java.util.List<String> labels(Displayable screen) throws Exception {
        java.util.List<String> labels = new ArrayList<String>();
        // getCommands and getCommandListener are not public on Displayable, so call reaches them
        // by reflection.
        for (Object command : (java.util.Vector<?>) call(screen, "getCommands"))
            labels.add(((Command) command).getLabel());
        return labels;
    }

    /** Fires the screen's own command with this label at its listener. */
    public static void press(Displayable screen, String label) throws Exception {
        // Only the first command with a matching label fires, and its listener runs directly on
        // the calling thread.
        for (Object command : (java.util.Vector<?>) call(screen, "getCommands"))
            if (((Command) command).getLabel().equals(label)) {
                ((CommandListener) call(screen, "getCommandListener")).commandAction((Command) command, screen);
                return;
            }
        // Reached only when no command carries the label, which fails the test.
        fail("no command " + label + " on " + screen.getTitle());
    }

    public static void select(List list, int index) throws Exception {
        // Selects the row first, so the listener sees the chosen index when it gets
        // List.SELECT_COMMAND, just as it would from a tap on the list.
        list.setSelectedIndex(index, true);
        ((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
    }

    public static String text(Form form) {
        StringBuilder text = new StringBuilder();
        // Every item must be a StringItem, or the cast throws.
        for (int i = 0; i < form.size(); i++)
            text.append(((StringItem) form.get(i)).getText());
        return text.toString();
    }

    public static String[] lines(ReaderCanvas reader) throws Exception {
        return (String[]) field(reader, "lines");
    }

    public static byte[] record(String store, int id) throws Exception {
        // Opens without creating, so a missing store throws. The finally block closes the store
        // even when getRecord fails.
        RecordStore recordStore = RecordStore.openRecordStore(store, false);
        try {
            return recordStore.getRecord(id);
        } finally {
            recordStore.closeRecordStore();
        }
    }

    /** The whole book as its blocks hold it, chapter after chapter. */
    public static String bookText() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int chapter = 0; chapter < BookIndex.instance.chapterTitles.length; chapter++)
            for (int block = 0;; block++) {
                // Resource names are a two-digit chapter and a three-digit block number, so
                // chapter 1's third block is /01002. The first missing number ends that chapter.
                InputStream in = Phone.class.getResourceAsStream(String.format("/%02d%03d", chapter, block));
                if (in == null)
                    break;
                // Block contents are decoded as UTF-16BE text.
                text.append(new String(in.readAllBytes(), "UTF-16BE"));
            }
        return text.toString();
    }

    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static Object call(Displayable screen, String name) throws Exception {
        // The method is looked up on Displayable rather than on the screen's class, because
        // getDeclaredMethod does not search superclasses.
        Method method = Displayable.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(screen);
    }
}
