/*
 * Parses a firmware list from an XML stream with a pull parser. It builds one FirmwareInfo per
 * firmware element and adds it to the list when that element closes.
 */
package com.brarero.otdr.xml;

import android.util.Xml;

import com.brarero.otdr.model.upgrade.FirmwareInfo;
import com.dalrevex.sdk.util.LogcatUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PullXMLReader {
    /**
     * Reads &lt;firmwares&gt;&lt;firmware&gt;&lt;type/&gt;&lt;name/&gt;&lt;version/&gt;&lt;/firmware&gt;…;
     * null when the stream is not such XML. Closes the stream.
     */
    public static List<FirmwareInfo> readFirmwareXML(InputStream in) {
        // The stream is closed whether parsing succeeds or fails.
        try (InputStream stream = in) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            List<FirmwareInfo> list = new ArrayList<>();
            FirmwareInfo info = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    // A new firmware tag replaces any unfinished entry. Child tags seen outside a
                    // firmware element are ignored because info is null there.
                    if ("firmware".equals(tag)) info = new FirmwareInfo();
                    else if (info != null && "type".equals(tag)) info.setType(parser.nextText().trim());
                    else if (info != null && "name".equals(tag)) info.setName(parser.nextText().trim());
                    else if (info != null && "version".equals(tag)) info.setVersion(parser.nextText().trim());
                } else if (event == XmlPullParser.END_TAG && "firmware".equals(parser.getName()) && info != null) {
                    // Only closed firmware elements enter the list; XML without any gives an empty
                    // list.
                    list.add(info);
                    info = null;
                }
            }
            return list;
        } catch (Exception e) {
            // Any exception, including a parse error, is logged and turned into null, which is
            // distinct from the empty list.
            LogcatUtil.e("readFirmwareXML: " + e);
            return null;
        }
    }
}
