import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashHandsOverToMainFormWithTheBook() throws Exception {
        MainForm form = Phone.start();
        assertEquals("eBook V" + System.getProperty("midlet.version"), form.getTitle());
        String text = ((StringItem) form.get(0)).getText();
        assertTrue(text, text.contains("海角燈塔") && text.contains("eBook 範例"));
    }
}
