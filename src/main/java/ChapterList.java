/*
 * Lists the chapter titles from BookIndex.instance and turns each choice into a ReaderCanvas or
 * the bookmark list. commandAction dispatches by command priority. Each screen it opens returns
 * here.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 類ChapterList:用來顯示和處理書的章節目錄列表的類.
 */

public class ChapterList extends List implements CommandListener {
	private final Displayable returnScreen;	// 本屏幕要返回的下一個屏幕,也可以理解為這張目錄屏的上一屏

    public ChapterList( Displayable returnScreen ) {
        super( null, List.IMPLICIT );
        this.returnScreen = returnScreen;
        BookIndex book = BookIndex.instance;
		// 生成顯示章節列表的List類
        this.setTitle( book.bookTitle );
		for ( int i = 0; i < book.chapterTitles.length; i++ )
			this.append( book.chapterTitles[i], null );
		this.addCommand( new Command( "進入",Command.OK    ,1) );
		this.addCommand( new Command( "返回",Command.BACK  ,2) );
		this.addCommand( new Command( "書簽表",Command.SCREEN,3) );
		this.addCommand( new Command( "繼續閱讀",Command.SCREEN,4) );
        this.setCommandListener( this );
    }

    public void commandAction( Command cmd, Displayable disp ) {
        Display display = eBook.display;
		// A select press on a chapter counts as the priority-1 open command.
		switch ( cmd == List.SELECT_COMMAND?1:cmd.getPriority() ) {
			case 1: 
				// 進入選中的章節,從該章開頭開始顯示
				display.setCurrent(new ReaderCanvas(new Bookmark(null, this.getSelectedIndex(), 0), this));
				break;
			case 2:
				// 返回
			    display.setCurrent( returnScreen );
				break;
			case 3:
				// 書簽表
				BookmarkManager.instance.show( this ); 
				break;
			case 4:
				// 繼續上次的閱讀
				display.setCurrent(new ReaderCanvas(ConfigStore.instance.lastPosition, this));
				break;
   		}
    }
}
