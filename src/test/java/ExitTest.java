/*
 * Checks that the main form's exit command ends the MIDlet, shown by MicroEmulator no longer
 * holding a MIDlet context for the eBook instance.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        MainForm form = Phone.start();
        assertNotNull(MIDletBridge.getMIDletContext(eBook.instance));
        Phone.press(form, "退出");
        assertNull(MIDletBridge.getMIDletContext(eBook.instance));
    }
}
