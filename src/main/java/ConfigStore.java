/*
 * Holds the settings that BookIndex reads from the book index, and the reading state kept on the
 * device: the last position and the first start time, stored as records 1 and 2 of the "Config"
 * record store. The constructor loads both, fills in defaults for missing values, and publishes
 * itself as the shared instance. save writes both records, creating the store when needed.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 類ConfigStore:用來保存和讀取設定信息及閱讀進度的類.
 */

public class ConfigStore {
	private static final String  storeName	= "Config";
	public  static ConfigStore   instance;
	public  int                  serialNumber;	// 製作者註冊的系列號
	public  boolean              registered;	// 是否為註冊版電子書,如是不允許試用
	public  String               registrationCode;	// 註冊碼,又可當作閲讀密碼
	public  int                  fontSize;		// 顯示文字的大小.0,1,2表示小,中,大
	public  int                  bufferSize;	// 預讀緩衝區的大小
	public  Bookmark             lastPosition;	// 最近一次閱讀的位置
	private long                 startTime;		// 第一次啟動該程序的時間,用來管理試用期限
	
    /**
     * 讀出參數.
     */
    public ConfigStore() {
        ConfigStore.instance = this;
        this.lastPosition     = null;
        // Zero means "not yet recorded": the constructor then stamps the current time and saves,
        // and isTrialExpired sets it back to zero when the clock runs backwards.
        this.startTime        = 0;
		RecordStore recordStore = null;
		try {
			// 讀出,如果recordStore不存在但也不能生成新的,就是使用默認值
			recordStore = RecordStore.openRecordStore( ConfigStore.storeName, false );
			lastPosition = Bookmark.fromBytes( recordStore.getRecord( 1 ) );
			// Record 2 holds the start time as decimal text; any failure here, including a missing
			// store or unparsable text, is ignored and leaves the defaults.
			startTime    = Long.parseLong( new String( recordStore.getRecord( 2 ) ) );
		} catch (Exception e) {
		} finally {
			try {
				if ( recordStore != null )
					recordStore.closeRecordStore();
			} catch (RecordStoreException e) {}
		}
		// 以下如果達到了特定的條件,就使用默認值
		if ( lastPosition == null ) 
			lastPosition = new Bookmark( null, 0, 0 );
		if ( startTime == 0 ) {
			startTime    = System.currentTimeMillis();
			this.save();
		}
    }

	/**
	 * 保存當前的對象內屬性.
	 */
	public void save() {
		RecordStore recordStore = null;
		try {
			// 寫入,可建立新的RecordStore.
			recordStore = RecordStore.openRecordStore( ConfigStore.storeName, true );
			int numRecords    = recordStore.getNumRecords();
			// 記錄每一次最新的進度
			byte[] newRecord  = lastPosition.toBytes();
			// Ids 1 and 2 are overwritten when present and appended otherwise, so each value stays
			// at a fixed id.
			if ( numRecords >= 1 )
				recordStore.setRecord( 1, newRecord, 0, newRecord.length );
			else
				recordStore.addRecord( newRecord, 0, newRecord.length );
			// 記錄第一次啟動程序的時間
			byte[] startTimeRecord = new Long( startTime ).toString().getBytes();
			if ( numRecords >= 2 )
				recordStore.setRecord( 2, startTimeRecord, 0, startTimeRecord.length );
			else
				recordStore.addRecord( startTimeRecord, 0, startTimeRecord.length );
		} catch (Exception e) {
		} finally {
			try {
				if ( recordStore != null )
					recordStore.closeRecordStore();
			} catch (RecordStoreException e) {}
		}
	}

    /**
     * 計算是否試用期限已超過.
     */
    public boolean isTrialExpired() {
    	// 計算是否超過試用期限,若是註冊版,就沒有試用期的概念了
    	if ( this.registered ) 
    		return false;
		// 不是已註冊用戶,就要判斷試用期限
		int days = (int)( ( System.currentTimeMillis() - startTime ) / ( 1000 * 60 * 60 * 24 ) );
    	if ( days < 0 ) {
    		// 系統時間被調早,將啓動時間清零並保存,視為已過期
    		startTime = 0;
    		this.save();
    		return true;
    	} else
			return days > 3;
    }

    /**
     * 計算是否是註冊用戶.
     */
	public boolean isRegistered() {
		// Also requires a non-empty code; this decides whether MainForm asks for a password.
		return this.registered && this.registrationCode != null && this.registrationCode.length() > 0;
	}

    /**
     * 計算當前設定的字號對應的Font對象.
     */
    public Font getFont() {
        // fontSize 0 maps to small, 2 to large, and any other value to medium.
        return Font.getFont(
        	Font.FACE_PROPORTIONAL, 
        	Font.STYLE_PLAIN, 
	        this.fontSize==0?Font.SIZE_SMALL:this.fontSize==2?Font.SIZE_LARGE:Font.SIZE_MEDIUM
        );
    }
}
