/*
 * Asks for the registration code and, on a match, passes the command it was opened with to
 * MainForm.startReading, so the choice between start and resume survives the check. Cancel returns
 * to the owner form.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 類PasswordForm:用來表示用戶驗證窗口(Form)的類,用來輸入密碼驗證用戶.
 */

public class PasswordForm extends Form implements CommandListener {
    private final String        expectedPassword;
    private final MainForm      owner;
    private final Command       command;
    private final TextField     passwordField;

    public PasswordForm( String registrationCode, MainForm owner, Command command ) {
    	// super函數前不能有語句
		super( "用戶驗證" );
        this.expectedPassword = registrationCode;
        this.owner            = owner;
        this.command          = command;
        // 密碼
		this.append( passwordField = new TextField( "請輸入密碼:", null, 16, TextField.PASSWORD ) );
		// 以下是所有菜單
		this.addCommand( new Command("確定" ,Command.OK      ,1) );
		this.addCommand( new Command("取消" ,Command.CANCEL  ,2) );
		this.setCommandListener( this );
    }

    public void commandAction( Command cmd, Displayable disp ) {
        Display display = eBook.display;
		// Dispatches on command type, not priority, so only the OK and CANCEL commands added here
		// have any effect.
		switch ( cmd.getCommandType() ) {
			case Command.CANCEL: {
				// 取消密碼輸入:返回,重新選擇是看書還是繼續閱讀
				display.setCurrent( this.owner );
				break;
			}
			case Command.OK: {
				// 確認輸入的密碼是否正確
				if ( expectedPassword.equals( passwordField.getString() ) )
					// 正確
					owner.startReading( this.command );
				else 
					// 密碼錯誤沒辦法認證
					display.setCurrent( 
						new Alert("警告", "密碼錯誤,用戶驗證失敗!", null, AlertType.WARNING)
					);
				break;
			}
		}
    }
}
