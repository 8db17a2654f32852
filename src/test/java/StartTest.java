/*
 * Checks the start-up path: the main form shown after the splash, key handling on the splash
 * screen, the trial period read from the Config store, and the code check for a registered book.
 * Tests change Config record 2 or fields of ConfigStore.instance, then rebuild ConfigStore,
 * BookIndex and MainForm or press commands. They read the outcome from the form's text and command
 * labels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashHandsOverToMainFormWithTheBook() throws Exception {
        MainForm form = Phone.start();
        // The title carries the midlet.version property.
        assertEquals("eBook V" + System.getProperty("midlet.version"), form.getTitle());
        String text = Phone.text(form);
        assertTrue(text, text.contains("海角燈塔\neBook 範例") && text.contains("系列號:1001"));
        assertEquals(Arrays.asList("看書", "繼續閱讀", "退出"), Phone.labels(form));
    }

    @Test
    public void anyKeyEndsTheSplashAndResumeKeepsTheScreen() throws Exception {
        Phone.start();
        Form next = new Form("next");
        // A 60-second splash means only the key press can end it within the wait.
        new SplashCanvas(60000, eBook.display, next).show();
        Phone.waitFor(SplashCanvas.class).keyPressed(0);
        assertSame(next, Phone.waitFor(Form.class));

        // Calling startApp again, as on a resume, must not replace the current screen.
        eBook.instance.startApp();
        Thread.sleep(300);
        assertSame(next, Phone.current());
    }

    @Test
    public void trialEndsAfterThreeWholeDaysAndWhenTheClockIsEarlier() throws Exception {
        Phone.start();
        long hour = 60L * 60 * 1000, now = System.currentTimeMillis();
        // First starts 3 days 23 hours back, 4 days back, and two days ahead of the clock.
        long[] firstStarts = {now - 95 * hour, now - 96 * hour, now + 48 * hour};
        for (int i = 0; i < firstStarts.length; i++) {
            RecordStore store = RecordStore.openRecordStore("Config", false);
            // Config record 2 holds the first start time as decimal millisecond text.
            byte[] record = String.valueOf(firstStarts[i]).getBytes();
            store.setRecord(2, record, 0, record.length);
            store.closeRecordStore();
            // A new start, as eBook.run makes it.
            new ConfigStore();
            new BookIndex();
            MainForm form = new MainForm();
            // Only the first start, 95 hours back, is within the trial. Exactly 96 hours back and
            // a time ahead of the clock both count as expired, and an expired form keeps only the
            // exit command.
            boolean expired = i > 0;
            assertEquals(expired, Phone.text(form).contains("現已超過試用期限"));
            assertEquals(expired ? Arrays.asList("退出") : Arrays.asList("看書", "繼續閱讀", "退出"), Phone.labels(form));
        }
    }

    @Test
    public void registeredBookAsksForItsCodeOnce() throws Exception {
        MainForm main = Phone.start();
        // Set directly on the shared instance, so the read command asks for the code.
        ConfigStore.instance.registered = true;
        ConfigStore.instance.registrationCode = "2468";

        Phone.press(main, "看書");
        PasswordForm password = Phone.waitFor(PasswordForm.class);
        ((TextField) password.get(0)).setString("1357");
        Phone.press(password, "確定");
        // A wrong code shows an alert, and the password form still takes its commands.
        assertEquals("密碼錯誤,用戶驗證失敗!", Phone.waitFor(Alert.class).getString());
        Phone.press(password, "取消");
        assertSame(main, Phone.waitFor(MainForm.class));

        Phone.press(main, "看書");
        password = Phone.waitFor(PasswordForm.class);
        ((TextField) password.get(0)).setString("2468");
        Phone.press(password, "確定");
        Phone.waitFor(ChapterList.class);

        // Once the right code has been given, continuing opens the reader without asking again.
        Phone.show(main);
        Phone.press(main, "繼續閱讀");
        Phone.waitFor(ReaderCanvas.class);
    }
}
