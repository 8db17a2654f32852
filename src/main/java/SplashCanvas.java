/*
 * Shows a centred logo and, on its own thread, waits until both the display time has run out and a
 * next screen has been supplied, then switches to that screen. A key press ends the timed wait
 * early, but the switch still waits for the next screen, which another thread supplies through
 * setNextScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * 類SplashCanvas:用來表示片頭畫面的類.
 * 片頭畫面有如下幾個特點:
 * 	1.不是一個Form,而是一個Canvas類,在上面繪圖
 * 	2.可以由程式顯示,而且是自動將自己設成Display的當前圖片
 *  3.可指定繼續顯示的時間,顯示到該時間後將顯示下一個屏
 *  4.按任意鍵可提前結束顯示
 */

public class SplashCanvas extends Canvas implements Runnable {
	private final Display	display;		// 本程序的Display生成的虛擬機對象
	/**
	 * volatile because another thread writes it while the run loop polls it.
	 */
	private volatile Displayable nextScreen;		// 片頭畫面結束以後要繼續顯示的一個窗口
	private int             remainingMs;	// 顯示這個畫面還要多少毫秒
	private javax.microedition.lcdui.Image logo;
	
	/**
	 * 用指定的時間生成一個片頭畫面對象.
	 * @param aDisplay 本程序要用的Display類實例
	 * @param milliSeconds 顯示片頭畫面的毫秒數
	 * @param aDisplayable 要在片頭畫面結束後要顯示的Dislpayable對象
	 */
	public SplashCanvas( int milliSeconds, Display aDisplay, Displayable aDisplayable ) {
		this.logo = null;
		this.display 	= aDisplay;
		this.remainingMs    = milliSeconds;
		this.nextScreen	= aDisplayable;
		try {logo = javax.microedition.lcdui.Image.createImage("/mo2me");} catch (java.io.IOException ex){}
	}

	/**
	 * 顯示SplashCanvas,由它顯示nextScreen.
	 */
	public void show() {
		display.setCurrent( this );
		new Thread( this ).start();
	}

	/**
	 * 設定片頭畫面結束後要顯示的窗口.
	 */
	public void setNextScreen(Displayable aDisplayable) {
		this.nextScreen = aDisplayable;
	}
	
	/**
	 * 實現Runnable接口的run()方法,等到時間已到且下一屏已準備好後顯示下一屏.
	 */
	public void run() {
		// 如果想顯示片頭畫面,且nextScreen尚未準備好,就可以延遲step時間
		while ( nextScreen==null || remainingMs > 0 ) {
			// Checks every 50 ms, so a 1500 ms splash needs 30 passes once the next screen is set.
			try {Thread.sleep( 50 );} catch (InterruptedException ex) {}
			// 每次休息50毫秒
			remainingMs -= 50;
		}
		// 時間已到，關掉圖片窗口，顯示正常程序窗口
		display.setCurrent( nextScreen );
	}

	/**
	 * 顯示畫面.
	 * @param g 要用來繪圖的Graphics對象
	 */
	public void paint( Graphics g ) {
		// Draws the logo at the centre of the canvas.
		g.drawImage(logo, getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
	}

	/**
	 * 在Canvas類中被用來檢測用戶的按鍵行為.
	 * @param key 指示哪個鍵被按下,可以用getGameAction()轉換 
	 */
	protected void keyPressed( int key ) {
		// 任何按鍵,立刻停止顯示,到顯示目錄窗口的時刻
		this.remainingMs = 0;
	}
}
