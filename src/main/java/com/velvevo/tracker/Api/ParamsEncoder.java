/*
 * Builds an encrypted request token: buildPayload merges the session token, a random number and
 * the caller's parameters into one JSON string, and encodeRequest encrypts that string with
 * AesEncryptor and hex-encodes the bytes.
 */
package com.velvevo.tracker.Api;

import com.velvevo.tracker.Utils.AesEncryptor;
import com.velvevo.tracker.Utils.AppState;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsEncoder {
    private AesEncryptor cipher;//use for encrypt

    public ParamsEncoder() {
        this.cipher = new AesEncryptor();
    }

    //////////////////////////////////////////////////////////////
    //append necessary params to request params. this process provide encryption easily
    private String buildPayload(Map params){

        String requestTxt;
        int end = 19999999;
        int start = 10000000;
        // Math.random() is in [0,1), so the scaled part spans 0..9999999 before start is added,
        // e.g. 0.5 gives 15000000; the result always has eight digits.
        int rndNumber = (int) (Math.random() * (end - start + 1)) + start;//generate random number between start and end

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_key", AppState.token);
            jsonObject.put("rnd_number", rndNumber);//append random number to request

            if(params != null) {
                // Keys must be Strings or the cast throws; caller keys are written after user_key
                // and rnd_number, so a matching key overwrites them.
                for (Object key : params.keySet()){
                    jsonObject.put((String) key, params.get(key));
                }
            }

            requestTxt = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            requestTxt = null;
        }

        return requestTxt;
    }

    //////////////////////////////////////////////////////////////
    //this method return encrypted string that take param for application encryption method
    public String encodeRequest(Map params) throws Exception {
        return AesEncryptor.toHex(cipher.encrypt(buildPayload(params)));
    }
}
