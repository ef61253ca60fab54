package com.dalrevex.sdk.service.signal.blue;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.Wire;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.signal.BaseSignal;

/**
 * Sends its text as is. Its code is the text's leading "<code>," (e.g. "120,tcpdump ..." is capture), else
 * MSG_TEST (free text, e.g. from the web page), which the module answers with a text computed from it.
 */
public class TestSignal extends BaseSignal {
    private final String text;

    public TestSignal(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public int getCode() {
        int comma = text.indexOf(',');
        if (comma > 0 && text.substring(0, comma).matches("\\d{1,9}")) {
            return Integer.parseInt(text.substring(0, comma));
        }
        return CmdMessage.MSG_TEST.getValue();
    }

    @Override
    public String toLine() {
        return text;
    }

    @Override
    public Object parseReply(String line) {
        return new StringReply(Wire.payload(line) + "\n");
    }
}
