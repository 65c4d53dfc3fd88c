/*
 * Switches the device's back, home and recent-task keys on or off, and starts the AppSdk link that
 * reports device data back. Each control* method sends a broadcast with an enable or disable
 * action to the launcher3 package. The back and home variants then also call the matching AppSdk
 * setter, while recent uses the broadcast alone. initHzLib hands AppSdk the shared msgHandler and
 * issues two queries. The handler logs two message kinds, 3027 and 3029, which the code reads as a
 * device id string and an int state. The singleton is created lazily on the first getInstance
 * call.
 */
package cn.com.obretec.smartedu.aiclass.app2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.hz.hzlib.AppSdk;
import com.v.service.lib.base.log.Logger;

public class ThirdPartyMdmManager {

    private static ThirdPartyMdmManager instance;
    private ThirdPartyMdmManager(){};
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance, and that thread must have a Looper. Both handled kinds carry their
     * value under the "extra.data" key and only log it; any other what value is ignored.
     */
    private Handler msgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                switch (msg.what) {
                    case 3027: {
                        String deviceId = msg.getData().getString("extra.data");
                        Logger.i(ThirdPartyMdmManager.class.getSimpleName(), "hzLibMsgHandler get deviceId--->" + deviceId, false);
                    }
                    break;
                    case 3029: {
                        int state = msg.getData().getInt("extra.data");
                        Logger.i(ThirdPartyMdmManager.class.getSimpleName(), "hzLibMsgHandler get ctrl state--->" + state, false);
                    }
                    break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * 单例获取
     * @return
     */
    public static synchronized ThirdPartyMdmManager getInstance(){
        // Synchronized so two threads calling at once cannot each create an instance and its
        // Handler.
        if(instance == null){
            instance = new ThirdPartyMdmManager();
        }
        return instance;
    }

    /**
     * Returns false only if building or sending the broadcast throws; a sent broadcast returns
     * true whether or not any receiver acts on it. The AppSdk setter runs afterwards either way
     * and receives the negation of disabled, so controlSysBack(ctx, true) calls
     * setBackButtonHidden(false).
     */
    public boolean controlSysBack(Context context, boolean disabled){

        boolean result = true;
        try {
            Intent intent = new Intent();
            // setPackage limits delivery to receivers in that package.
            intent.setPackage("com.android.launcher3");
            if (disabled) {
                intent.setAction("com.linspirer.edu.disableback");
            } else {
                intent.setAction("com.linspirer.edu.enableback");
            }
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            Logger.w(ThirdPartyMdmManager.class.getSimpleName(), "controlSysBack exception...." + e.getLocalizedMessage());
        }

        applyBackLock(!disabled);

        return result;
    }

    /**
     * Same pattern as controlSysBack for the home key: broadcast first, then applyHomeLock with
     * the negated flag, whose own failures are swallowed there and never change the returned
     * value.
     */
    public boolean controlSysHome(Context context, boolean disabled){

        boolean result = true;
        try {
            Intent intent = new Intent();
            intent.setPackage("com.android.launcher3");
            if (disabled) {
                intent.setAction("com.linspirer.edu.disablehome");
            } else {
                intent.setAction("com.linspirer.edu.enablehome");
            }
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            Logger.w(ThirdPartyMdmManager.class.getSimpleName(), "controlSysHome exception...." + e.getLocalizedMessage());
        }
        applyHomeLock(!disabled);
        return result;
    }

    /**
     * 屏蔽所有按键只能通过该方法一起屏蔽
     * @param context
     * @param disabled
     */
    public void controlSysNavTools(Context context,boolean disabled) {
        //先屏蔽back再屏蔽home再屏蔽recent
        Logger.i(ThirdPartyMdmManager.class.getSimpleName(), "controlSysNavTools disable---->" + disabled);
        // Order is back, home, recent; the return values are discarded, so a failed broadcast for
        // one key does not stop the others.
        controlSysBack(context, disabled);
        controlSysHome(context, disabled);
        controlSysRecent(context, disabled);
    }

    /**
     * Broadcast only, with no AppSdk counterpart; false means the send threw.
     */
    public boolean controlSysRecent(Context context, boolean disabled){
        boolean result = true;
        try{
            Intent intent = new Intent();
            intent.setPackage("com.android.launcher3");
            if (disabled) {
                intent.setAction("com.linspirer.edu.disablerecent");
            } else{
                intent.setAction("com.linspirer.edu.enablerecent");
            }
            context.sendBroadcast(intent);

        }catch (Exception e){
            e.printStackTrace();
            result = false;
            Logger.w(ThirdPartyMdmManager.class.getSimpleName(), "controlSysRecent exception...." + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * 通过hzlib设置返回键
     */
    public void applyBackLock(boolean disabled){
       // Any exception from AppSdk is printed and swallowed, so callers get no failure signal.
       try{
           AppSdk.getInstance().setBackButtonHidden(disabled);
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * 通过hzlib设置home键
     */
    public void applyHomeLock(boolean disabled){
        try{
            AppSdk.getInstance().setHomeButtonHidden(disabled);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The two try blocks are separate so the device id and state queries are still attempted when
     * init throws; a failure in either block is only printed.
     */
    public void initHzLib(Context context){
        try{
            AppSdk.init(context, msgHandler);
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            AppSdk.getInstance().requestDeviceId();
            AppSdk.getInstance().queryHatState();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
