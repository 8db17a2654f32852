/*
 * Reads the packaged "/index" resource once, at construction, to fill both the ConfigStore
 * settings and this book's chapter table. It then converts between absolute character positions in
 * the whole book and (chapter, offset) pairs. ConfigStore.instance must already exist, because the
 * first values read are stored into it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 類BookIndex:用來表示整個電子書的結構的類.
 */

public class BookIndex {
	public  static BookIndex  instance;
	/**
	 * Left null when the resource is missing or any read fails; MainForm checks for null here to
	 * decide the book was not installed.
	 */
	public  String            bookTitle   = null;	// 書的題目
	public  String            author      = null;	// 書的作者
	public  String[]          chapterTitles;		// 該書各章標題列表
	private int[]             chapterSizes;			// 各章的大小-單位為字符
	public  int               totalSize;			// 整書的字符總數
	
	/**
	 * 生成書目錄對象
	 */
	public BookIndex() {
		BookIndex.instance = this;
		InputStream is = this.getClass().getResourceAsStream( "/index" );
		if ( is != null ) {
			// 如果有打包的目錄文件
	        DataInputStream dis = new DataInputStream( is );
			try {
				// 從流中讀出基本的一些配置參數
				ConfigStore config = ConfigStore.instance;
				// The reads follow the index layout: serial, registered flag, code, buffer size,
				// font size, title, author, chapter count, then title/size pairs.
				config.serialNumber     = dis.readInt();
				config.registered       = dis.readBoolean();
				config.registrationCode = dis.readUTF().trim();
				config.bufferSize       = dis.readInt();
				config.fontSize         = dis.readInt();
				// 從流中讀出書的基本信息,如果能讀出來,就是有電子書的目錄文件
				this.bookTitle     = dis.readUTF();
				this.author        = dis.readUTF();
				// 各章的信息
		        this.totalSize 	   = 0;
				int numChapters    = dis.readInt();
				this.chapterTitles = new String[ numChapters ];
				this.chapterSizes  = new int[ numChapters ];
				for ( int i = 0; i < numChapters; i++ ) {
					this.chapterTitles[ i ] = dis.readUTF();
					this.chapterSizes[ i ]  = dis.readInt();
					this.totalSize += this.chapterSizes[ i ];
				}
			} catch (IOException ex) {
				// 未正確一一生成
				this.bookTitle = null;
			} finally {
				try {
					dis.close();
				} catch (IOException ex1) {}
			}
		}
	}

	/**
	 * 計算全書絕對位置對應自身章索引號.
	 * @param position 要計算的絕對位置
	 * @return 對應的章索引號
	 */
	public int chapterOf( int position ) {
		// With sizes {100, 50} and position 120, the running sum is 100 after chapter 0 and 150
		// after chapter 1, so 1 is returned; a position at or past totalSize returns
		// chapterTitles.length.
		int lengthFrom = 0;
		int chapter    = 0;
		for ( ; chapter < this.chapterTitles.length; chapter++ )
			if ( (lengthFrom += this.chapterSizes[chapter]) > position ) 
				break;
        return chapter;
	}
	
	/**
	 * 計算全書絕對位置對應章內的偏差.
	 * @param position 要計算的絕對位置
	 * @return 對應章內的偏差
	 */
	public int offsetInChapter( int position ) {
		int lengthFrom	   = 0;
		int offsetInChapter = 0;
		for ( int chapter = 0; chapter < this.chapterTitles.length; chapter++ ) {
			// With sizes {100, 50} and position 120 this gives 120 - 100 = 20; a position at or
			// past totalSize leaves the result at 0.
			if ( lengthFrom + this.chapterSizes[ chapter ] > position ) {
			    offsetInChapter = position          - lengthFrom;
				break;
			}
			lengthFrom += this.chapterSizes[ chapter ];
		}
        return offsetInChapter;
	}
	
	/**
	 * 計算出指定位置在全表中的絕對位置.
	 * @param chapter 要計算的指定位置所處章索引號
	 * @param offsetInChapter 要計算的指定位置在指定章內偏差
	 * @return 該位置在全表中的絕對位置
	 */
	public int offsetOf( int chapter, int offsetInChapter ) {
		// The inverse of the two methods above: offsetOf(1, 20) with sizes {100, 50} gives 20 +
		// 100 = 120.
		int offsetInBook = offsetInChapter;
		for ( int i = 0; i < chapter; i++ )
			offsetInBook += this.chapterSizes[ i ];
        return offsetInBook;
	}
}
