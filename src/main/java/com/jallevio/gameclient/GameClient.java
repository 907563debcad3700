/*
 * Routes numbered commands from sendCommand to overridable methods on the main thread. Each
 * outcome goes to native code as a result code plus a zero-terminated char array. Commands other
 * than PID pass through m_cmdHandler and run in posting order; PID is answered at once on the
 * caller's thread. The base login, logout, pay and queryWithSDK answer immediately without any
 * SDK, and the other hooks do nothing, so a subclass overrides the ones it supports.
 */
package com.jallevio.gameclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.jallevio.deltaxadapteractivity.DeltaXAdapterActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GameClient extends DeltaXAdapterActivity
{
    /**
     * Result codes passed to onResult. Several names share one value: USER_CANCEL, PAY_FAILED and
     * SUBMITROLEINFO are all 5, so the receiver sees only the number. SUBMITROLEINFO,
     * SWITCHACCOUNT, UPDATENOTIFICATIONFILE and CREATEROLE also serve as command codes in the
     * handler.
     */
    static final int SWITCH_ACCOUNT_SUCCESS = 0;
    static final int SWITCH_ACCOUNT_FAILED = 1;
    static final int LOGIN_SUCCESS = 2;
    static final int LOGIN_FAILED = 3;
    static final int PAY_SUCCESS = 4;
    static final int USER_CANCEL = 5;
    static final int PAY_FAILED = 5;
    static final int SUBMITROLEINFO = 5;
    static final int WITH_SDK = 6;
    static final int SWITCHACCOUNT = 6;      
    static final int UNKNOWN = 6;
    static final int WITHOUT_SDK = 7;
    static final int UPDATENOTIFICATIONFILE = 7;
    static final int LOGOUT_SUCCESS = 8;
    static final int CREATEROLE = 8;
    static final int ACCOUNT_INVALID = 1;
    static final int TIME_OUT = 2;
    static final int NETWORK_INVALID = 3;
    static final int CONTEXT_INVALID = 4;
    static final int BACKTOLOGIN = 10;

    /**
     * Command codes for sendCommand. PID and GETPID are both 9: PID selects the immediate path in
     * sendCommand, and GETPID is the code its answer is posted with.
     */
    static final int LOGIN = 1;
    static final int LOGOUT = 2;
    static final int PAY = 3;
    static final int BEWITHSDK = 4;
    static final int PID = 9;
    static final int GETPID = 9;

    /**
     * Assigned in onCreate, so commands other than PID must not be sent before onCreate has run.
     */
    private Handler m_cmdHandler = null;

    public GameClient()
    {
        super("ShellClient");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
  
        m_cmdHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Codes with no case, including 9, are dropped. The casts expect msg.obj to be the
                // String given to sendCommand.
                switch(msg.what){
                case LOGIN:
                    login((String)msg.obj);
                    break;
                case LOGOUT:
                    logout((String)msg.obj);
                    break;
                case PAY:
                    pay((String)msg.obj);
                    break;
                case BEWITHSDK:
                    queryWithSDK();
                    break;
                case SUBMITROLEINFO:
                    submitRoleInfo((String)msg.obj);
                    break;
                case SWITCHACCOUNT:
                    switchAccount();
                    break;
                case UPDATENOTIFICATIONFILE:
                    updateNotificationFile((String)msg.obj);
                    break;
                case CREATEROLE:
                    createRole((String)msg.obj);
                    break;
                default:
            }
        }
        };
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The default login succeeds at once, echoing the context back as the LOGIN_SUCCESS payload.
     */
    protected void login(String context){
        // SDK接口调用示例
        onLoginSuccess(context);
    }

    protected void setCurServer(String context)
    {
    }

    protected void logout(String context){
        // SDK接口调用示例
        onLogoutSuccess();
    }

    protected void pay(String context){
        // SDK接口调用示例
        onPaySuccess(context);
    };

    protected void queryWithSDK()
    {
        // SDK接口调用示例
        onWithoutSDK();
    }

    protected void submitRoleInfo(String context){};
    
    protected void switchAccount() {};

    protected void createRole(String context){};

    protected Intent getNotifyServiceIntent()
    {
        return new Intent(this, NotificationService.class);
    }
    /**
     * Stops the notification service, then overwrites NotificationCfg.txt in private storage with
     * contents, then starts the service again. The restart runs even when the write throws.
     */
    protected void updateNotificationFile(String contents){
        Intent intent = getNotifyServiceIntent();
        this.stopService(intent);
        
        FileOutputStream fileStream = null;
        
        try {
            fileStream = this.openFileOutput("NotificationCfg.txt", MODE_PRIVATE);
            fileStream.write(contents.getBytes());
            fileStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.startService(intent);
    }
    protected void onSwitchAccountSuccess(String judgment){
    	onResult(SWITCH_ACCOUNT_SUCCESS,judgment);
    }

    protected void onSwitchAccountFailed(String judgment){
    	onResult(SWITCH_ACCOUNT_FAILED,judgment);
    }
    
    protected void onLoginSuccess(String judgment)
    {
        onResult(LOGIN_SUCCESS, judgment);
    }

    protected void onLoginFailed(String judgment)
    {
        onResult(LOGIN_FAILED, judgment);
    }

    protected void onPaySuccess(String context)
    {
        onResult(PAY_SUCCESS, context);
    }

    protected void onPayFailed(String context)
    {
        onResult(PAY_FAILED, context);
    }

    protected void onWithSDK(){
        onResult(WITH_SDK, null);
    }

    protected void onWithoutSDK()
    {
        onResult(WITHOUT_SDK, null);
    }

    protected void onLogoutSuccess()
    {
        onResult(LOGOUT_SUCCESS, null);
    }

    protected void onBackToLogin()
    {
        onResult(BACKTOLOGIN, null);
    }

    protected void onGetSDKName(String sdkName)
    {
        onResult(GETPID, sdkName);
    }

    public void sendCommand(int command, String context)
    {
        // onGetSDKName("") posts GETPID right away; a subclass may pass on its own name instead.
        if (command == PID)
        {
            onGetSDKName("");
        }
        else
        {
            m_cmdHandler.sendMessage(m_cmdHandler.obtainMessage(command, context));
        }
    }

    /**
     * Copies msg into a char array with a trailing 0: "ab" gives {'a','b',0} of length 3, and null
     * gives {0} of length 1.
     */
    private void onResult(int res, String msg)
    {
        int len = msg != null ? msg.length()+1 : 1;
        char[] buffer = new char[len];
        if(msg != null) msg.getChars(0, msg.length(), buffer, 0);
        buffer[msg != null ? msg.length() : 0] = 0;
        postResult(res, buffer);
    }

    private native void postResult(int res, char[] buffer);
}
