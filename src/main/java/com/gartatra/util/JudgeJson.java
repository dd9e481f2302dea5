package com.gartatra.util;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.apache.commons.lang.StringUtils;

/**
 * @Desc 判断json串是否合法
 */

public class JudgeJson {

    /**
     * Returns true only when the top-level element is an object or an array. A blank string, a
     * primitive such as "42", and syntax errors all return false. A syntax error is logged rather
     * than thrown.
     */
    public static boolean isValidJson(String jsonStr) {
        // 判断字符串是否为空
        if (StringUtils.isBlank(jsonStr)) {
            Log.i(jsonStr + "is invalid json str", "blank");
            return false;
        }

        try{
            JsonParser parser = new JsonParser();
            JsonElement jsonEle = parser.parse(jsonStr);
            if(jsonEle.isJsonArray()){
                return true;
            }else if(jsonEle.isJsonObject()){
                return true;
            }

        }catch (JsonSyntaxException e){
            e.printStackTrace();
            Log.i(jsonStr + "is invalid json str", "exception");
            return false;
        }

        return false;
    }
}
