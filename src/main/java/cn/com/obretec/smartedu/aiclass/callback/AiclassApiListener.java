/*
 * Declares the callbacks a listener implements to receive aiclass API results: accreditation,
 * appid receipt and update, custom login and parameters, student and user-auth details, token
 * pairs, plain messages, failures and server errors, plus a start hook that takes no arguments.
 */
package cn.com.obretec.smartedu.aiclass.callback;

import cn.com.obretec.smartedu.aiclass.entity.AiclassAppidInfo;
import cn.com.obretec.smartedu.aiclass.entity.AiclassCustomLoginResponse;
import cn.com.obretec.smartedu.aiclass.entity.EcoAccreditInfo;
import cn.com.obretec.smartedu.aiclass.entity.EcoStudentInfo;
import cn.com.obretec.smartedu.aiclass.entity.UserAuthInfo;

import java.util.Map;

public interface AiclassApiListener {
    void onAccreditInfo(EcoAccreditInfo ecoAccreditInfo);

    void onAppidReceived(AiclassAppidInfo aiclassAppidInfo);

    void onAppidUpdated(AiclassAppidInfo aiclassAppidInfo);

    void onCustomLogin(AiclassCustomLoginResponse aiclassCustomLoginResponse);

    void onCustomParams(Map<String, String> map);

    /**
     * Takes the same int, Integer and String arguments as onServerError, plus one extra Object.
     */
    void onFailure(int i, Integer num, String str, Object obj);

    void onMessage(String str);

    void onServerError(int i, Integer num, String str);

    void onStudentInfo(EcoStudentInfo ecoStudentInfo);

    void onTokenReceived(String str, String str2);

    void onUserAuth(UserAuthInfo userAuthInfo);

    void start();
}
