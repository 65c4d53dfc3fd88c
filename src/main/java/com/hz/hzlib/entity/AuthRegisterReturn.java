/*
 * Holds a code and a message fixed at construction.
 */
package com.hz.hzlib.entity;

import org.json.JSONObject;

/**
 * 注册、注销、退货、恢厂的结果：code 与 msg，经 toString 以 JSON 文本交给 Handler
 */
public class AuthRegisterReturn {

    private int code;
    private String msg;

    public AuthRegisterReturn(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (Exception e) {
            // If building the JSON throws, the fallback text keeps only the code.
            return "{\"code\":" + code + "}";
        }
    }
}
