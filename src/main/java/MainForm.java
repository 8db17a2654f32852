/*
 * Builds the first screen from the book's title and author, and offers the reading commands only
 * when a book was loaded and the trial has not expired. For registered books, both reading
 * commands pass through one password check before startReading opens a chapter list or a reader.
 * BookIndex.instance and ConfigStore.instance must exist before construction.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 類MainForm:用來表示主屏幕的類.
 */

public class MainForm extends Form implements CommandListener {
	private final BookIndex    book;
	private final ConfigStore  config; 
	private boolean            authorized;
	
	public MainForm() {
		super( "eBook V" + eBook.instance.getAppProperty("MIDlet-Version") );
		this.book     = BookIndex.instance;
		this.config   = ConfigStore.instance;
		// 組合形成標題信息
		if ( book.bookTitle != null ) {
			// 已正確安裝電子書
			this.append( book.bookTitle + "\n" + book.author );
			// isTrialExpired may itself save the config when the clock has been set back.
			if ( config.isTrialExpired() )
				// 試用期間超過,不允許讀書
				this.append( "\n[注意]\n該書是用未註冊的電子書製作程式製作的,"
					       + "現已超過試用期限,謝謝您的試用!");
			else {
				// 試用期內,或已註冊,可閱讀
				this.addCommand( new Command("看書" ,Command.OK      ,1) );
				this.addCommand( new Command("繼續閱讀" ,Command.SCREEN  ,2) );
			}
		} else
			// 未正確安裝電子書
			this.append( "本書未正確製作!");
		this.append
			    ( "\n\n[說明]\n該書是由eBookMaker V2生成的,系列號:"
			    + config.serialNumber
			    + "\n[程式作者]\n"
			    + "bookwriter\n"
			    + "writer@mail.example\n"
			    + "ebook.example\n"
			    +"QQ:1000001\n"
		);
		// 以下是所有版本均有的菜單,看書,繼續閱讀是試用期間過後就沒有的菜單
		this.addCommand( new Command("退出"        ,Command.EXIT    ,3) );
		this.setCommandListener( this );
		this.authorized = false;
	}

	/**
	 * 主窗口的命令處理
	 */
	public void commandAction( Command cmd, Displayable disp ) {
		// Priorities 1 and 2 are the two reading commands and 3 is exit; any other priority is
		// ignored.
		switch ( cmd.getPriority() ) {
			case 1: 			
			case 2: {
				// 看書,繼續閱讀
				if (config.isRegistered() && !this.authorized)
					// 是註冊版,而且還不知道是否已通過用戶驗證,就要求驗證用戶
					eBook.display.setCurrent(new PasswordForm( config.registrationCode, this, cmd ));
				else
					// 不是註冊版,或是已通過用戶驗證,就直接開始閱讀
					this.startReading( cmd );
				break;
			}
			case 3: {
				// 退出
				eBook.instance.exit();
				break;
			}
		}
	}

	/**
	 * 主窗口的命令處理,自定義,用來將看書或繼續閱讀的動作封裝起來.
	 * @param command 新的命令對象
	 */
	public void startReading( Command command ) {
		// Once reading has started, later commands on this form skip the password form.
		this.authorized = true;
		Display display = eBook.display;
		if ( command.getPriority() == 1 ) {
			// 對於第一次閲讀,應直接進入下一級目錄,如果只有一章,直接進入第一章
			if ( book.chapterTitles.length == 1 )
				display.setCurrent( new ReaderCanvas( new Bookmark(null,0,0), this ) );
			else
				display.setCurrent( new ChapterList( this ) );
		} else
			// 不是第一次閲讀,再繼續上次的進度讀
			display.setCurrent( new ReaderCanvas( config.lastPosition, book.chapterTitles.length==1?this:new ChapterList(this) ) );
	}
}
