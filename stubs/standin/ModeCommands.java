package standin;

/**
 * Stand-in for the instrument's h5 mode switch and high-speed check (what SwitchModeOperation sends):
 * "h5 on" / "h5 off" answer "h5 on ok" / "h5 off ok" ("... fail" when mode.h5=false), and
 * "h5 check" answers "high ok" while h5 is on and mode.high=true, else "high fail". The mode is
 * kept in dev.state() under "h5".
 */
public class ModeCommands implements InstrumentCommands {
    @Override
    public boolean handle(String line, Instrument dev) {
        String[] w = line.trim().split("\\s+");
        if (w.length != 2 || !w[0].equals("h5")) {
            return false;
        }
        if (w[1].equals("on") || w[1].equals("off")) {
            boolean ok = Boolean.parseBoolean(dev.prop("mode.h5", "true"));
            if (ok) {
                dev.state().put("h5", w[1].equals("on"));
            }
            dev.send("h5 " + w[1] + (ok ? " ok" : " fail") + "\r\n");
            return true;
        }
        if (w[1].equals("check")) {
            boolean high = Boolean.TRUE.equals(dev.state().get("h5")) && Boolean.parseBoolean(dev.prop("mode.high", "true"));
            dev.send(high ? "high ok\r\n" : "high fail\r\n");
            return true;
        }
        return false;
    }
}
