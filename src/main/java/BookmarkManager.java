/*
 * Keeps the saved bookmarks in memory and mirrors them into the "Bookmarks" record store, where
 * record 1 holds the count in one byte and record 2+i holds bookmark i. It drives two screens: a
 * list for opening or deleting bookmarks, and a form for naming a new one. commandAction tells
 * their commands apart by priority. show and beginCreate remember the screen to return to, and the
 * commands that finish a screen clear it again. The constructor loads stored bookmarks and
 * publishes itself as the shared instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 類BookmarkManager:用來表示書簽集合的類
 */

public class BookmarkManager implements CommandListener {
	private final String  storeName = "Bookmarks";	// 記錄所有bookmarks的recordStore
	public static BookmarkManager instance;
	private final Vector  bookmarks;	// 所有bookmark對象的一個Vector
	/**
	 * commandAction needs this set by show or beginCreate before any command arrives.
	 */
	private Displayable   returnScreen;	// 父窗口,從哪個窗口進入書簽控件的
	/**
	 * When this is null the selected index becomes -1, so open and delete do nothing.
	 */
	private List          bookmarkList;	// 書簽列表,在每次顯示顯示書簽窗口時重新初始化
	private TextField     titleField;	// 書簽標題,在每次要註冊新書簽時重新初始化
	private Bookmark      pendingBookmark;// 要註冊的新書簽

    public BookmarkManager() {
    	instance        = this;
    	bookmarks       = new Vector( 10 );
        pendingBookmark = null;
        this.load();
    }

    /**
     * 顯示書簽列表.
     * @param owner 父窗口
     */
    public void show( Displayable owner ) {
        this.returnScreen = owner;
        // 生成顯示書簽列表的List類
        this.bookmarkList = new List( "書簽表", List.IMPLICIT );
		// Selecting the placeholder entry of an empty list does nothing, because commandAction
		// checks bookmarks.size() first.
		if ( bookmarks.size() != 0 ) {
			for (int i = 0; i < bookmarks.size(); i++)
				this.bookmarkList.append( 
					((Bookmark)bookmarks.elementAt(i)).label(),
					null
				);
		} else
			this.bookmarkList.append( "(無書簽)", null );
		this.bookmarkList.addCommand( new Command("進入",Command.OK,1) );
		this.bookmarkList.addCommand( new Command("返回",Command.BACK,2) );
		this.bookmarkList.addCommand( new Command("刪除",Command.SCREEN,3) );
		this.bookmarkList.setCommandListener( this );
		// 顯示
        eBook.display.setCurrent( this.bookmarkList );
    }

    public void commandAction( Command cmd, Displayable disp ) {
        Display display = eBook.display;
        int     selectedIndex;
		selectedIndex = this.bookmarkList==null?-1:this.bookmarkList.getSelectedIndex(); 
        // A select press on the implicit list counts as the priority-1 open command; the list's
        // priorities 1 to 3 and the form's 10 and 11 never overlap.
        switch ( cmd==List.SELECT_COMMAND?1:cmd.getPriority() ) {
            case 1: {
				// 進入一個書簽,從某個章節某個位置開始顯示
                if ( bookmarks.size() > 0 && selectedIndex >= 0 ) {
                    Bookmark bookmark = (Bookmark)bookmarks.elementAt( selectedIndex );
                    // A reader that opened this list is moved in place; from any other screen a
                    // new ReaderCanvas is built that returns to that screen.
                    if ( returnScreen instanceof ReaderCanvas ) 
                    	// 如果父窗口是一個Reader,使用它current移動來顯示
						((ReaderCanvas)returnScreen).seekTo( bookmark );
                    else
                        // 另起生成一個ReaderCanvas,將它指向這個書簽
                        display.setCurrent( new ReaderCanvas( bookmark, returnScreen ) );
                    returnScreen      = null;
                    this.bookmarkList = null;
                }
                break;
            }
            case 2:
				// 返回
                display.setCurrent( returnScreen );
                returnScreen	= null;
                this.bookmarkList	= null;
                break;
            case 3: 
				// 刪除
                if ( bookmarks.size() > 0 && selectedIndex >= 0 ) {
                    // The vector, the visible list and the store are kept in step by removing at
                    // the same index and then rewriting the store from that index onward.
                    bookmarks.removeElementAt( selectedIndex );
                    this.bookmarkList.delete( selectedIndex );
                    this.save( selectedIndex );
                }
                break;
            case 10:
				// 確認註冊書簽
                this.pendingBookmark.title = this.titleField.getString();
                bookmarks.addElement( this.pendingBookmark );
                this.save( -1 );
                display.setCurrent( this.returnScreen );
                returnScreen    = null;
                this.pendingBookmark   = null;
                this.titleField = null;
                break;
            case 11:
				// 取消註冊書簽
                display.setCurrent( this.returnScreen );
                returnScreen    = null;
                this.pendingBookmark   = null;
                this.titleField = null;
                break;
        }
    }

    /**
     * 註冊新的書簽.
     * @param bookmark 新書簽
     * @param owner 父窗口,從哪個窗口進入到書簽中
     */
    public void beginCreate( Bookmark bookmark, Displayable owner ) {
        this.returnScreen = owner;
        this.pendingBookmark = bookmark;
        Form form = new Form("新建書簽");
        this.titleField = new TextField( "書簽標題:", bookmark.title, 16, TextField.ANY );
        form.append( this.titleField );
        form.addCommand( new Command("確定",Command.OK,10) );
        form.addCommand( new Command("取消",Command.CANCEL,11) );
        form.setCommandListener( this );
        eBook.display.setCurrent( form );
    }

	/**
	 * 讀出所有記錄.
	 */
	private void load() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore( this.storeName, false );
			// The count is the first byte of record 1; a missing store throws and leaves the list
			// empty.
			byte count  = recordStore.getRecord( 1 )[0];
			for ( int i = 0; i < count; i++)
				bookmarks.addElement( Bookmark.fromBytes( recordStore.getRecord( 2 + i ) ) );
		} catch (RecordStoreException ex) {
		} finally {
			try {
				if ( recordStore != null )
					recordStore.closeRecordStore();
			} catch (RecordStoreException e) {}
		}
	}

	/**
	 * 寫入若干記錄,記錄的數量在每次保存以後自動同步.
	 * @param index 從哪個位置開始寫,-1表示只寫入最後一個
	 */
	public void save( int index ) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore( this.storeName, true );
			// 將當前會影響其它範圍內的記錄刪除,保持每次寫入以後,邏輯數據與物理存儲相一致
			int numRecords = recordStore.getNumRecords();
			int numBookmarks  = bookmarks.size();
			// 記錄書簽的總數量: record 1 is made first, its count is written last
			byte[]  newRecord = new byte[] {0};
			if ( numRecords < 1 )
				recordStore.addRecord( newRecord, 0, newRecord.length );
			// 寫入
			for ( int i = index<0?numBookmarks-1:index; i < numBookmarks; i++ ) {
				newRecord = ((Bookmark)bookmarks.elementAt( i )).toBytes();
				// Existing record ids are overwritten; past the store's end, addRecord appends the
				// next record.
				if ( numRecords >= i + 2 )
					recordStore.setRecord( 2 + i, newRecord, 0, newRecord.length );
				else
					recordStore.addRecord( newRecord, 0, newRecord.length );
			}
			// 將多餘的記錄清空
			newRecord = new byte[] {0};
			// Records past the live bookmarks are shrunk to one zero byte instead of deleted,
			// keeping ids contiguous; load reads only count entries, so it skips them.
			for ( int i = 2 + numBookmarks; i <= numRecords; i++)
				recordStore.setRecord( i, newRecord, 0, newRecord.length );
			// Only now that every record is written does the count take them in.
			newRecord = new byte[] {(byte)numBookmarks};
			recordStore.setRecord( 1, newRecord, 0, newRecord.length );
		} catch (RecordStoreException ex) {
			// A new bookmark that could not be stored is taken off the list again.
			if ( index < 0 )
				bookmarks.removeElementAt( bookmarks.size() - 1 );
		} finally {
			try {
				if ( recordStore != null )
					recordStore.closeRecordStore();
			} catch (RecordStoreException e) {}
		}
	}
}
