/*
 * Embedded NanoHTTPD server that forwards posted data to RecognizeActivity's mHandler_Http and
 * answers with small JSON strings from Get_Base. GET requests are refused; POST first looks for a
 * non-empty "postData" body field, then falls back to the "IdCardData" parameter. Each accepted
 * value is delivered as an empty message 0 followed by a message whose obj is the string. Any
 * other method gets the unknown-error reply.
 */
package com.megvii.alibaba.door.tsiai;

import android.os.Message;
import android.util.Log;

import com.megvii.alibaba.door.ui.activity.RecognizeActivity;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpServer extends NanoHTTPD {
    private static final String TAG = "HttpServer";
    public static final int DEFAULT_SERVER_PORT = 8080;

    /**
     * Only binds the port number; the caller must call start() itself, unlike the no-argument
     * constructor.
     */
    public HttpServer(int port) {
        super(port);
    }

    /**
     * Begins listening as soon as the object is built; start() throws IOException if the port
     * cannot be bound.
     */
    public HttpServer() throws IOException {
        super(DEFAULT_SERVER_PORT); //启动8080端口进行监听

        start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        Method method = session.getMethod();
        Log.e(TAG, "Request Method:" + method.toString());

        if (Method.GET.equals(method)) {
            String params = session.getQueryParameterString();
            Log.e(TAG, "params:" + params);
            return newFixedLengthResponse(Get_Base("0","100","请使用POST请求"));
        }
        else if (Method.POST.equals(method)) {
            try {
                Map<String, String> redvData = new HashMap<>();
                // parseBody must run before body fields can be read; its IOException or
                // ResponseException is answered with the failure JSON below.
                session.parseBody(redvData);
                String param = redvData.get("postData");
                if (param != null && !param.equals("")) {
                    Log.e(TAG, "Http Post Body = " + param);

                    // A new Message has what 0 by default, so the handler receives two messages
                    // with what 0 and tells them apart by whether obj is set.
                    RecognizeActivity.MainAct.mHandler_Http.sendEmptyMessage(0);

                    Message msg=new Message();
                    msg.obj = param;
                    RecognizeActivity.MainAct.mHandler_Http.sendMessage(msg);
                    // This path replies with plain text rather than Get_Base JSON.
                    return newFixedLengthResponse("code=0000");
                }

                String IdCardData = session.getParms().get("IdCardData");
                if (IdCardData == null) {
                    return newFixedLengthResponse(Get_Base("0", "-1", "执行失败"));
                }
                // All spaces are removed, e.g. "1234 5678" becomes "12345678".
                IdCardData = IdCardData.replace(" ","");
                Log.e(TAG, "IdCardData = " + IdCardData);

                RecognizeActivity.MainAct.mHandler_Http.sendEmptyMessage(0);

                Message msg = new Message();
                msg.obj = IdCardData;
                RecognizeActivity.MainAct.mHandler_Http.sendMessage(msg);

                return newFixedLengthResponse(Get_Base("1", "1", "执行成功"));
            } catch (IOException e) {
                Log.e(TAG, "IOException:" + e.getMessage());
                e.printStackTrace();
                return newFixedLengthResponse(Get_Base("0", "-1", "执行失败"));
            } catch (ResponseException e) {
                Log.e(TAG, "ResponseException:" + e.getMessage());
                e.printStackTrace();
                return newFixedLengthResponse(Get_Base("0", "-1", "执行失败"));
            }
        } else {
            return newFixedLengthResponse(Get_Base("0", "222", "未知错误"));
        }
    }

    /**
     * Builds JSON by concatenation with values inserted as-is; IsSuccess is unquoted, the others
     * quoted, e.g. ("1","1","ok") gives {"IsSuccess":1,"ResCode":"1","ResMsg":"ok"}.
     */
    public static String Get_Base(String IsSuccess, String ResCode, String ResMsg) {
        String RetStr = "";
        String Str_IsSuccess = "\"IsSuccess\":" + IsSuccess + ",";
        String Str_ResCode = "\"ResCode\":\"" + ResCode + "\",";
        String Str_ResMsg = "\"ResMsg\":\"" + ResMsg + "\"";
        RetStr = "{" + Str_IsSuccess + Str_ResCode + Str_ResMsg + "}";
        return RetStr;
    }
}
