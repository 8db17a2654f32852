/*
 * Holds a chapter and offset with an optional title, and converts them to and from a byte array
 * (UTF title, then two ints) that BookmarkManager and ConfigStore keep in record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <b>類 Bookmark </b>:用來表示書中某個特定位置的標籤.
 * 在本類中,可以將書中的位置表示成byte[]形式,以提供給書簽對象去註冊書簽.
 */

public class Bookmark {
	public String title;		// 該書簽的標題,如果本對象表示「最後閱讀」,title就為null
	public int    chapter;		// 該書簽對應的章節
	public int    offset;		// 該書簽這在章中的位置,或是最後閱讀的位置
	
	/**
	 * 生成一個新的書簽對象.
	 * @param title 該書簽的標題
	 * @param chapter 該書簽對應的章節
	 * @param offset 該書簽這在章中的位置,或是最後閱讀的位置
	 */
	public Bookmark( String title, int chapter, int offset ) {
		// Titles are cut to at most 16 characters; a negative chapter or offset becomes 0.
		this.title   = title==null?null:title.substring( 0, Math.min(16,title.length()) );
		this.chapter = Math.max( chapter, 0 );
		this.offset  = Math.max( offset,  0 );
	}

	/**
	 * 返回該書簽經格式化處理以後的標題,供顯示用.
	 * @return 格式化處理以後的標題
	 */
	public String label() {
		return "[" + (this.chapter+1) + "]" + title;
	}

	/**
	 * 返回表示本書簽內容的byte數組.
	 * @return 表示本書簽內容的byte數組
	 */
	public byte[] toBytes() {
		// 生成序列化形式:標題,章節,位置
	    ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
		DataOutputStream      dataOS = new DataOutputStream( byteOS );
		try {
		    // A null title is written as a single space because writeUTF needs a string; fromBytes
		    // trims it back to an empty title, not null.
		    dataOS.writeUTF( this.title==null?" ":this.title );
		    dataOS.writeInt( this.chapter );
		    dataOS.writeInt( this.offset  );
		} catch (IOException ex) {
		} finally {
			try {dataOS.close();} catch (IOException ex1) {}
		}
		return byteOS.toByteArray();
	}
	
	/**
	 * 基於記錄內容還原一個書簽對象.
	 * @param bytes 用來表示書簽內容的byte數組
	 * @return 按照該數組內容生成的一個書簽對象
	 */
	public static Bookmark fromBytes( byte[] bytes ) {
		// 還原序列化形式,讀取失敗時返回null
		DataInputStream dataIS   = new DataInputStream( new ByteArrayInputStream( bytes ) );
		String          title    = null;
		int             chapter  = -1;
		int             offset   = -1;
		try {
		    // Any read failure, including input that is too short, returns null instead of a
		    // partial bookmark.
		    title                = dataIS.readUTF().trim();
		    chapter              = dataIS.readInt();
		    offset               = dataIS.readInt();
		} catch (IOException ex) {
			title = null;
		} finally {
			try {dataIS.close();} catch (IOException ex1) {}
		}
		return title==null?null:new Bookmark( title, chapter, offset );
	}	
}
