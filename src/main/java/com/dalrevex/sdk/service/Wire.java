/*
 * Converts pojos to the module's text payloads and back by reflection. encode writes each
 * non-static, non-synthetic declared field as name=value, URL-encoded as UTF-8 and joined by ";".
 * decode makes an instance through the no-arg constructor and sets each named field through value.
 * String, primitive, Number and Boolean types travel as one encoded value instead. URL-encoding
 * escapes ";", "=", "|" and ",", so encodeList and decodeList can split items on "|" and payload
 * can cut at the first comma.
 */
package com.dalrevex.sdk.service;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Payload encoding of the network module link (stubs/README.md): a pojo is "k=v;k=v" over its non-static
 * declared fields, values URL-encoded (UTF-8), null fields left out; a list is its items joined by "|".
 */
public class Wire {

    public static String encode(Object pojo) {
        if (pojo == null) {
            return "";
        }
        if (isScalar(pojo.getClass())) {
            return enc(pojo.toString());
        }
        StringBuilder sb = new StringBuilder();
        // Only this class's own fields are read, not inherited ones, in whatever order reflection
        // lists them; decode looks fields up by name, so order does not matter.
        for (Field f : pojo.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                continue;
            }
            try {
                f.setAccessible(true);
                Object v = f.get(pojo);
                if (v != null) {
                    sb.append(sb.length() == 0 ? "" : ";").append(f.getName()).append('=').append(enc(v.toString()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    public static <T> T decode(String text, Class<T> cls) {
        if (text == null) {
            text = "";
        }
        if (isScalar(cls)) {
            return (T) value(dec(text), cls);
        }
        try {
            // Needs a no-arg constructor of any visibility; without one the exception is wrapped
            // below as IllegalArgumentException.
            java.lang.reflect.Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            T obj = c.newInstance();
            for (String pair : text.split(";")) {
                int eq = pair.indexOf('=');
                // Skips pairs with no "=" or an empty name, such as the single "" piece that an
                // empty text splits into.
                if (eq <= 0) {
                    continue;
                }
                Field f;
                try {
                    f = cls.getDeclaredField(pair.substring(0, eq));
                } catch (NoSuchFieldException e) {
                    continue;
                }
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                // A bad number surfaces as NumberFormatException, which the catch below does not
                // wrap.
                f.set(obj, value(dec(pair.substring(eq + 1)), f.getType()));
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot decode " + cls.getName(), e);
        }
    }

    public static String encodeList(List<?> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(i == 0 ? "" : "|").append(encode(list.get(i)));
            }
        }
        return sb.toString();
    }

    /**
     * The -1 limit keeps trailing empty items, so "a=1|" gives two items, the second a default
     * instance; an empty text gives an empty list, not one default item.
     */
    public static <T> List<T> decodeList(String text, Class<? extends T> cls) {
        List<T> list = new ArrayList<>();
        if (text != null && !text.isEmpty()) {
            for (String item : text.split("\\|", -1)) {
                list.add(decode(item, cls));
            }
        }
        return list;
    }

    /** The text after "CMD:<code>," (the line itself when it has no such prefix). */
    public static String payload(String line) {
        if (line == null) {
            return "";
        }
        int comma = line.indexOf(',');
        // "CMD:60,sn=X" gives "sn=X"; a line not starting with "CMD:", or without a comma, comes
        // back whole.
        return line.startsWith("CMD:") && comma > 0 ? line.substring(comma + 1) : line;
    }

    private static boolean isScalar(Class<?> c) {
        return c == String.class || c.isPrimitive() || Number.class.isAssignableFrom(c) || c == Boolean.class;
    }

    private static Object value(String s, Class<?> t) {
        if (t == String.class) {
            return s;
        }
        // Blank text gives 0 or false for primitive targets and null for boxed ones; text is
        // trimmed, so " 42 " parses as 42.
        boolean empty = s.trim().isEmpty();
        if (t == int.class || t == Integer.class) {
            return empty ? (t == int.class ? 0 : null) : Integer.valueOf(s.trim());
        }
        if (t == long.class || t == Long.class) {
            return empty ? (t == long.class ? 0L : null) : Long.valueOf(s.trim());
        }
        if (t == float.class || t == Float.class) {
            return empty ? (t == float.class ? 0f : null) : Float.valueOf(s.trim());
        }
        if (t == double.class || t == Double.class) {
            return empty ? (t == double.class ? 0d : null) : Double.valueOf(s.trim());
        }
        if (t == boolean.class || t == Boolean.class) {
            return empty ? (t == boolean.class ? false : null) : Boolean.valueOf(s.trim());
        }
        // Other types, including char and Number subclasses beyond these four, end here with
        // IllegalArgumentException.
        throw new IllegalArgumentException("unsupported field type " + t.getName());
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
