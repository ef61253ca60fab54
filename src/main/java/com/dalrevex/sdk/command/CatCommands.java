package com.dalrevex.sdk.command;

import com.dalrevex.sdk.service.signal.blue.BlueBaseSignal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * CAT-mode command for the ONU behind the instrument: the command words, then "name=value" arguments with
 * URL-encoded values, e.g. "cat set loid loid=abc password=". The instrument answers one line starting with
 * the command's reply word (see CatOperation), or "cat error ...".
 */
public class CatCommands extends BlueBaseSignal {

    public static final String OPEN = "cat open";
    public static final String CLOSE = "cat close";
    public static final String GET_PON = "cat get pon";
    public static final String GET_LOID = "cat get loid";
    public static final String SET_LOID = "cat set loid";
    public static final String SET_SN = "cat set sn";

    private final String type;
    private final String[] params;

    /** params: name, value, name, value, ... */
    public CatCommands(String type, String... params) {
        this.type = type;
        this.params = params;
    }

    @Override
    public String getSignal() {
        StringBuilder sb = new StringBuilder(type);
        for (int i = 0; i + 1 < params.length; i += 2) {
            try {
                sb.append(' ').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
