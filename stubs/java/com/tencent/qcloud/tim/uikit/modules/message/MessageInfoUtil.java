/*
 * Stand-in for Tencent's TUIKit, written for this project from the calls the code makes: builds the
 * messages the chat sends. Custom messages are shown as their text.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoUtil {
    public static MessageInfo buildTextMessage(String text) {
        return new MessageInfo(new V2TIMMessage(text));
    }

    /** A custom JSON message (e.g. the "text_ait" mention) shows its "text", or the JSON when it has none. */
    public static MessageInfo buildCustomMessage(String json) {
        String text;
        try {
            text = new JSONObject(json).optString("text", json);
        } catch (JSONException e) {
            text = json;
        }
        return new MessageInfo(new V2TIMMessage(text, json));
    }

    /** A sticker: shows its text, or its code when it has none. */
    public static MessageInfo buildCustomFaceMessage(String code, String text) {
        return buildTextMessage(TextUtils.isEmpty(text) ? code : text);
    }

    /** A sticker picture (keys image, id, width, height, is_animated): shown as a picture mark. */
    public static MessageInfo buildCustomFaceMessage(JSONObject image) {
        return buildTextMessage("[图片]");
    }
}
