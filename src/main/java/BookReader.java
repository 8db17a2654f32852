/*
 * Keeps one block of book text in memory and serves characters from it by absolute position,
 * loading another block resource when a position falls outside it. Each block resource holds up to
 * bufferSize characters, named by chapter and block number, with each character stored as two
 * high-then-low bytes. readChar and readBuffer call loadChunk themselves when position runs past
 * the buffer end. BookIndex.instance supplies the position mapping.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * 類BookReader:用來負責讀出書中各個位置用戶要求的數據.
 */

public class BookReader {
    private final int       bufferSize;
    private final StringBuffer buffer;
    public int              bufferStart;	// 緩衝區的首元素在整書中的絕對位置
    public int 				position;		// 當前要讀出文本的絕對位置
    
    /**
     * 生成BookReader對象.
     */
    public BookReader() {
        this.bufferSize  = ConfigStore.instance.bufferSize;
        this.buffer      = new StringBuffer( this.bufferSize );
        // Starting at -1 with an empty buffer makes the first loadChunk treat any position as
        // outside the buffer.
        this.bufferStart = -1;
        this.position    = -1;
    }

    /**
     * 讀出用戶要求位置的字符塊.
     * @param position 需要從該位置讀出字符
     */
	public void loadChunk( int position ) {
        // 讀入一個全表絕對位置開始的字符塊，在使用字符前必須調用它
		this.position = position;
		if ( position < bufferStart || position >= bufferStart + buffer.length() ) {
			// 如果不是在緩衝區段內，從另一個文件讀入內容
			BookIndex book = BookIndex.instance;
			// 將絕對位置轉成要讀取的文件資源對應位置，由getResourceAsStream()函數負責找到確切的資源，
			int gotoChapter = book.chapterOf( position );
			int gotoOffsetInChapter = book.offsetInChapter( position );
			InputStream is = this.getClass().getResourceAsStream( resourcePath( gotoChapter, gotoOffsetInChapter ) );
			if ( is != null ) {
				// 得到該資源的數據文件
				this.buffer.delete( 0, this.buffer.length() );
				// Rounds the chapter offset down to its block start: with bufferSize 1000 and
				// offset 2345 the block starts at 2000 within the chapter, and offsetOf turns that
				// into an absolute position.
				bufferStart = this.bufferSize * ( gotoOffsetInChapter / this.bufferSize ); // 置頂緩衝區首位置
				bufferStart = book.offsetOf( gotoChapter, bufferStart );
				// 讀入高位+低位構成的兩個位元組的一個字符
				int c1, c2;
				try {
					// Bytes are taken in pairs; an odd trailing byte is dropped because the second
					// read returns -1.
					while ( ( c1 = is.read() ) != -1 && ( c2 = is.read() ) != -1 )
						this.buffer.append( (char)( ( c1<<8 ) + c2 ) );
					is.close();
				} catch (IOException ex) {}
			}
		}
    }

    /**
     * 讀出緩衝區內全部字符,並將position移到緩衝區之後.
     * @return 緩衝區內的字符串
     */
    public String readBuffer() {
		if ( this.position >= bufferStart + buffer.length() ) 
			this.loadChunk( this.position );
		// Moving position just past the buffer makes the next read load the following block.
		this.position = bufferStart + buffer.length();
		return this.buffer.toString();
    }
	
    /**
     * 讀出position處的字符.
     * @return 返回position處字符
     */
    public int readChar() {
    	if ( this.position >= bufferStart + buffer.length() )
			this.loadChunk( this.position );
		int ret;
		try {
			// A position below bufferStart, or an empty buffer left by a missing resource, ends
			// here and is reported as -1.
			ret = buffer.charAt( position - bufferStart );
		} catch (IndexOutOfBoundsException ex) {
			ret = -1;
		}
		this.position++;
		return ret;
    }
	
    /**
     * position移回到原位置上.
     */
	public void back() {
		this.position--;
	}

    /**
     * 將章與章內的偏差轉成資源名稱.
     * @param chapterNumber 要讀入文本的章節數
     * @param offsetInChapter 要讀出文本在該章內的偏差
     * @return 該處的資源名稱
     */
    private String resourcePath(int chapterNumber, int offsetInChapter) {
        // Example: chapter 3, offset 2345 and bufferSize 1000 give "03" and "002", so the path is
        // "/03002"; chapters from 10 up keep all their digits.
        String path = String.valueOf(chapterNumber);
        // 將第幾章轉成文件名
        path = path.length()<2 ? "0"+path : path;
        // 再將偏移的buffer個數轉成文件名
        offsetInChapter = offsetInChapter / this.bufferSize;
        String blockNumber = String.valueOf(offsetInChapter);
        while ( blockNumber.length() < 3 )
            blockNumber = "0" + blockNumber;
        return ("/" + path + blockNumber);
    }
}
