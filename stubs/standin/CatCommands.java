package standin;

import com.dalrevex.sdk.service.Wire;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the instrument's CAT mode: the console of the ONU (OnuState) behind it. "cat open" answers
 * "cat open ok epon|gpon" ("cat open fail" with no ONU attached), "cat close" "cat close ok", "cat get pon"
 * "cat pon &lt;XPonInfo&gt;", "cat get loid" "cat loid &lt;LoIdInfo&gt;", "cat set loid loid=.. password=.." and
 * "cat set sn sn=.. password=.." "... ok|fail"; anything else "cat error ...".
 */
public class CatCommands implements InstrumentCommands {
    @Override
    public boolean handle(String line, Instrument dev) throws UnsupportedEncodingException {
        if (!line.startsWith("cat ")) {
            return false;
        }
        OnuState onu = OnuState.get();
        Map<String, String> a = new HashMap<>();
        for (String w : line.split(" ")) {
            int eq = w.indexOf('=');
            if (eq > 0) {
                a.put(w.substring(0, eq), URLDecoder.decode(w.substring(eq + 1), "UTF-8"));
            }
        }
        String reply;
        if (!onu.attached()) {
            reply = line.equals("cat open") ? "cat open fail" : "cat error no onu";
        } else if (line.equals("cat open")) {
            reply = "cat open ok " + (onu.epon() ? "epon" : "gpon");
        } else if (line.equals("cat close")) {
            reply = "cat close ok";
        } else if (line.equals("cat get pon")) {
            reply = "cat pon " + Wire.encode(onu.xPonInfo());
        } else if (line.equals("cat get loid")) {
            reply = "cat loid " + Wire.encode(onu.loIdInfo());
        } else if (line.startsWith("cat set loid ")) {
            reply = "cat set loid " + (onu.setLoid(a.get("loid"), a.get("password")) ? "ok" : "fail");
        } else if (line.startsWith("cat set sn ")) {
            reply = "cat set sn " + (onu.setSn(a.get("sn"), a.get("password")) ? "ok" : "fail");
        } else {
            reply = "cat error unknown command";
        }
        dev.send(reply + "\r\n");
        return true;
    }
}
