/*
 * Pairs a general result hook taking status code, code, message and object with a login-info hook.
 */
package cn.com.obretec.smartedu.aiclass.callback;

import cn.com.obretec.smartedu.aiclass.entity.AiclassUserLoginInfo;

/**
 * 这是一个 公用回调接口  没有实际意义
 */
public interface UserLoginCallback {

    public void onResult(int statusCode,Integer Code,String msg,Object object);

    public void onUserLogin(AiclassUserLoginInfo info);
}
