import java.io.File;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the eBook MIDlet once in MicroEmulator's headless mode, inside the test JVM, and waits
 * for the screens it shows.
 */
public class Phone {
    private static boolean started = false;

    public static synchronized MainForm start() throws Exception {
        if (!started) {
            String jad = new File(Phone.class.getResource("/eBook.jad").toURI()).getPath();
            Headless.main(new String[] {"--appclassloader", "system", "eBook", "--propertiesjad", jad});
            started = true;
        }
        return waitFor(MainForm.class);
    }

    public static Displayable current() {
        return eBook.display.getCurrent();
    }

    /** Polls up to five seconds for a screen of the given type to become current. */
    public static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100 && !type.isInstance(current()); i++)
            Thread.sleep(50);
        return type.cast(current());
    }
}
