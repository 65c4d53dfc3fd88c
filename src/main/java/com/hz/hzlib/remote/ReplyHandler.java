/*
 * Handler behind RemoteClient.replyMessenger that receives replies from the remote service, reads
 * each payload from the Bundle and forwards it to the caller's Handler under another code, with
 * the value under the key "extra.data", via RemoteClient.dispatchToHandler. Device id and MAC
 * replies are also written to PrefsStore, and a successful return reply can trigger
 * AppSdk.restoreDevice. Several cases catch exceptions and forward an empty string or an
 * AuthRegisterReturn built with -1 instead, so the caller still gets a reply. Codes without a case
 * are ignored.
 */
package com.hz.hzlib.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hz.hzlib.AppSdk;
import com.hz.hzlib.entity.AuthRegisterReturn;

import java.util.ArrayList;

import org.json.JSONObject;

class ReplyHandler extends Handler {
    /**
     * The client whose current Handler receives forwarded replies; set once by the constructor.
     */
    private RemoteClient owner = null;

    ReplyHandler(RemoteClient master) {
        owner = master;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

            //MAC 地址
            case 4006:
                String mac_str = msg.getData().getString("extra.hat.androidQ.mac.result", null);
                Log.d("sdkdev=>", "服务返回的消息MAC=：" + mac_str);
                // A missing or empty MAC is dropped with no reply to the caller; otherwise it is
                // saved and forwarded as 3022.
                if (mac_str == null || mac_str.length() <= 0) {
                    break;
                }
                PrefsStore.saveMacAddress(mac_str);
                if (owner != null) {
                    Message data = SdkUtils.createStringMessage(3022, mac_str);
                    RemoteClient.dispatchToHandler(owner, data);
                }
                break;

            //序列号
            case 4007:
                String sn_str = msg.getData().getString("extra.hat.androidQ.sn.result", null);
                Log.d("sdkdev=>", "服务返回的消息SN：" + sn_str);
                // A missing or empty serial number is dropped with no reply; otherwise it is
                // forwarded as 3023.
                if (sn_str == null || sn_str.length() <= 0) {
                    break;
                }
                PrefsStore.saveMacAddress(sn_str);
                if (owner == null) {
                    break;
                }
                Message data = SdkUtils.createStringMessage(3023, sn_str);
                RemoteClient.dispatchToHandler(owner, data);
                break;

            //截屏
            case 4001:
                String captureResultPath = null;
                try {
                    // A missing path is forwarded as null; only an exception leads to 3009 with an
                    // empty string.
                    captureResultPath = msg.getData().getString("extra.data");
                    Log.d("sdkdev=>", "截屏返回路径：：" + captureResultPath);
                    if (owner != null) {
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3009, captureResultPath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (owner == null) {
                        return;
                    }
                    RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3009, ""));
                }
                break;

            //桌面应用列表
            case 4002:
                // A missing list is logged and forwarded as null.
                ArrayList<String> installedApps = msg.getData().getStringArrayList("extra.request.desktop.app.list.result");
                Log.d("sdkdev=>", "获取apps：" + installedApps);
                if (owner != null) {
                    // Built by hand because the payload is a string list, which neither SdkUtils
                    // helper carries; the key matches theirs.
                    Message desktopAppsMsg = Message.obtain();
                    desktopAppsMsg.what = 3017;
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("extra.data", installedApps);
                    desktopAppsMsg.setData(bundle);
                    RemoteClient.dispatchToHandler(owner, desktopAppsMsg);
                }
                break;

            //DeviceId
            case 4010:
                String deviceIdStr = msg.getData().getString("extra.device.id.result", null);
                Log.d("sdkdev=>", "服务返回的消息DeviceId=：" + deviceIdStr);
                // Only a non-empty id is saved and forwarded, as 3027, the same code AppSdk uses
                // for its empty-string fallback.
                if (deviceIdStr == null || deviceIdStr.length() <= 0) {
                    break;
                }
                PrefsStore.saveDeviceId(deviceIdStr);
                if (owner != null) {
                    Message deviceIdMsg = SdkUtils.createStringMessage(3027, deviceIdStr);
                    RemoteClient.dispatchToHandler(owner, deviceIdMsg);
                }
                break;

            //是否可被管理：1 是，2 否
            case 4012: {
                boolean state;
                // getBoolean returns false when the key is absent, so a missing value reports 2;
                // true maps to 1.
                state = msg.getData().getBoolean("extra.check.hat.running.state.result");
                Log.d("sdkdev=>", "服务返回的消息hat state：" + state);
                int flag = state ? 1 : 2;
                if (owner != null) {
                    Message hatMsg = SdkUtils.createIntMessage(3029, flag);
                    RemoteClient.dispatchToHandler(owner, hatMsg);
                }
                break;
            }

            //用户信息
            case 2010:
                try {
                    String user = msg.getData().getString("extra.user.info");
                    // A missing user string makes toString throw NullPointerException, which the
                    // catch turns into 3018 with an empty string.
                    Log.d("sdkdev=>", "获取User：" + user.toString());
                    if (owner != null) {
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3018, user));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (owner == null) {
                        return;
                    }
                    RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3018, ""));
                }
                break;

            //平板状态
            case 4018:
                try {
                    String tableState = msg.getData().getString("extra.get.table.state.result");
                    // Same pattern as the user reply: a missing state throws here and becomes 3038
                    // with an empty string.
                    Log.d("sdkdev=>", "获取平板状态：" + tableState.toString());
                    if (owner != null) {
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3038, tableState));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (owner != null) {
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3038, ""));
                    }
                }
                break;

            //自启动包名
            case 4017:
                // Forwarded as 3037 even when missing, so the caller may receive null.
                String top = msg.getData().getString("extra.get.top.app.result");
                Log.d("sdkdev=>", "获取自启动包名：" + top);
                if (owner != null) {
                    RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3037, top));
                }
                break;

            //token
            case 4015:
                // Forwarded as 3032 without checks; a missing token arrives as null.
                String token = msg.getData().getString("extra.get_token.result");
                Log.d("sdkdev=>", "获取 token：" + token);
                if (owner != null) {
                    RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3032, token));
                }
                break;

            //注册
            case 4013:
                try {
                    // Forwarded as 3030 as is, null included; only an exception leads to an
                    // AuthRegisterReturn built with -1.
                    String registerHat = msg.getData().getString("extra.register.hat.result");
                    if (owner != null) {
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3030, registerHat));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (owner != null) {
                        AuthRegisterReturn authRegisterReturn = new AuthRegisterReturn(-1, "出错了");
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3030, authRegisterReturn.toString()));
                    }
                }
                break;

            //注销
            case 4014:
                try {
                    // Logout results share code 3030 with registration, so the caller cannot tell
                    // them apart by code; a missing result throws at toString and becomes the -1
                    // reply.
                    String logout = msg.getData().getString("extra.logout.hat.result");
                    Log.d("sdkdev=>", "注册返回结果：" + logout.toString());
                    if (owner != null) {
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3030, logout));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (owner != null) {
                        AuthRegisterReturn authRegisterReturn = new AuthRegisterReturn(-1, "出错了");
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3030, authRegisterReturn.toString()));
                    }
                }
                break;

            //注册并绑定家长
            case 4016:
                try {
                    String registerAndBindParent = msg.getData().getString("extra.register.parent.and.bind.result");
                    // A missing result throws at toString, so the caller gets 3036 carrying an
                    // AuthRegisterReturn with -1.
                    Log.d("sdkdev=>", "绑定家长返回结果：" + registerAndBindParent.toString());
                    if (owner != null) {
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3036, registerAndBindParent));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (owner != null) {
                        AuthRegisterReturn authRegisterReturn = new AuthRegisterReturn(-1, "出错了");
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3036, authRegisterReturn.toString()));
                    }
                }
                break;

            //退货
            case 4019:
                try {
                    String returnGoods = msg.getData().getString("extra.data");
                    Log.d("sdkdev=>", "退货返回结果：" + returnGoods);
                    // The text must be a JSON object with an int "code" and a string "msg"; a
                    // parse error or a missing key lands in the catch and yields 3039 with -1.
                    JSONObject jsonObject = new JSONObject(returnGoods);

                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("msg");
                    // Example: {"code":0,"msg":"ok"} with needsRestore true calls restoreDevice
                    // before 3039 is forwarded; if AppSdk was never initialized, getInstance
                    // throws and the caller gets the -1 reply even though parsing worked.
                    if (code == 0 && AppSdk.getInstance().needsRestore) {
                        AppSdk.getInstance().restoreDevice();
                    }
                    // A parsed reply is forwarded as 3039 with whatever code the service sent,
                    // whether or not a restore was started.
                    AuthRegisterReturn authRegisterReturn = new AuthRegisterReturn(code, message);
                    if (owner != null) {
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3039, authRegisterReturn.toString()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (owner != null) {
                        AuthRegisterReturn authRegisterReturn = new AuthRegisterReturn(-1, "出错了");
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3039, authRegisterReturn.toString()));
                    }
                }
                break;
            //恢复出厂设置
            case 4020:
                try {
                    // An absent key reads as false. true becomes code 0 with an empty message, and
                    // false becomes code 1 with the not-supported message.
                    boolean flag = msg.getData().getBoolean("extra.data");
                    Log.d("sdkdev=>", "恢厂返回结果：" + flag);
                    AuthRegisterReturn authRegisterReturn = new AuthRegisterReturn(flag ? 0 : 1, flag ? "" : "设备不支持恢厂");
                    if (owner != null) {
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3040, authRegisterReturn.toString()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (owner != null) {
                        // Any exception here yields 3040 with -1, distinct from the 0 and 1 codes
                        // of a parsed reply.
                        AuthRegisterReturn authRegisterReturn = new AuthRegisterReturn(-1, "恢厂出错了");
                        RemoteClient.dispatchToHandler(owner, SdkUtils.createStringMessage(3040, authRegisterReturn.toString()));
                    }
                }
                break;

        }
    }

}
