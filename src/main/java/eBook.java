/*
 * Entry point of the program: on a fresh start it shows the splash screen and builds ConfigStore,
 * BookIndex, BookmarkManager and MainForm on a second thread, then hands MainForm to the splash.
 * On a later startApp it shows again whichever screen was current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * <b>類eBook </b>:mIDP程序的入口點.
 */

public class eBook extends MIDlet implements Runnable {
	public  static eBook    instance;// 單一實例對象
	private      SplashCanvas        splash;
	public  static Display  display; // 應用程序顯示虛擬機

	public eBook() {
        eBook.instance  = this;
    }
	
	public void startApp() {
		Displayable curScreen;
		display = Display.getDisplay( this );
		// 在沒有啟動本程序時,當前顯示單元可能會在其他程序中,一旦本程序有變化,函數startApp()又會被回復,這時再按照從無到有的方法處理,肯定不對
		curScreen = display.getCurrent();
		if ( curScreen == null ) {
			// 顯示片頭畫面,SplahScreen
			splash = new SplashCanvas( 1500, display, null );
			splash.show();
			// 另起動一個線程,為將來的MainForm作準備
			(new Thread( this )).start();
		} else
			// 恢復原來的畫面
			display.setCurrent( curScreen );
	}

	// 在它的線程中負責將主目錄畫面準備好,以便在啟動時,隔片頭畫面將主目錄畫面顯示出來
	public void run() {
		// 生成及準備必要的單體
		new ConfigStore();	// 必須首先準備
        // BookIndex writes into ConfigStore.instance, so ConfigStore must be created first;
        // BookmarkManager and MainForm come after both.
        new BookIndex();
        new BookmarkManager();
		// 設置下一窗口,並完成準備
		splash.setNextScreen( new MainForm() );
		// The splash reference is dropped once it has the next screen.
		splash = null;
	}
	
	public void pauseApp() {}
	
	public void destroyApp(boolean unconditional) {
	}

	public void exit() {
		this.destroyApp( false );
		this.notifyDestroyed();
	}
}
