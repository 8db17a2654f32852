/*
 * Collects search text for a reader and passes it to ReaderCanvas.startSearch, or passes null on
 * cancel. The last text searched for stays in a static field, so the next form starts with it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 類SearchForm:用來顯示和處理搜索文字輸入對話窗口的類.
 */

public class SearchForm extends Form implements CommandListener {
	public  static String searchText	= null; // 要搜索的文字
    private final ReaderCanvas reader;      // 它的相關閲讀對象

    public SearchForm( ReaderCanvas aReader ) {
		super( "搜索文字" );
        this.reader     = aReader;
        this.append( new TextField( "請輸入搜索文字:", SearchForm.searchText, 32, TextField.ANY) );
		this.addCommand( new Command("搜索" ,Command.OK      ,1) );
		this.addCommand( new Command("取消" ,Command.CANCEL  ,2) );
		this.setCommandListener( this );
	}

    public void commandAction( Command cmd, Displayable disp ) {
    	reader.startSearch( 
    		cmd.getCommandType() == Command.OK 
    			? (SearchForm.searchText = ((TextField)this.get( 0 )).getString())
    			: null
    	);
    }
}
