package standin;

import com.dalrevex.sdk.pojo.onutest.ConnectWanInfo;
import com.dalrevex.sdk.pojo.onutest.DeviceInfo;
import com.dalrevex.sdk.pojo.onutest.LLidInfo;
import com.dalrevex.sdk.pojo.onutest.LoIdInfo;
import com.dalrevex.sdk.pojo.onutest.RemoteConfigInfo;
import com.dalrevex.sdk.pojo.onutest.TCout;
import com.dalrevex.sdk.pojo.onutest.WanConfigInfo;
import com.dalrevex.sdk.pojo.onutest.XPonInfo;
import com.dalrevex.sdk.pojo.socket.RetObject;
import com.dalrevex.sdk.service.Wire;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Stand-in for the ONU under test, shared by its CAT console (CatCommands, over the instrument) and the network
 * module (OnuCommands). Starts from onu.properties (/standin/onu.properties on the class path, or
 * -Donu.props=&lt;file&gt;); set calls change it. It registers when its LOID or SN is one the OLT side knows,
 * a WAN connection gets an address only while registered (PPPoE only with the OLT's account), and counters
 * grow with time while registered.
 */
public class OnuState {
    private static OnuState instance;

    private final Properties p;
    private final List<WanConfigInfo> wans = new ArrayList<>();
    private String loid, loidPassword, sn, snPassword, mac;
    private long registeredAt = -1;

    public OnuState(Properties p) {
        this.p = p;
        loid = p.getProperty("loid", "");
        loidPassword = p.getProperty("loid.password", "");
        sn = p.getProperty("sn", "");
        snPassword = p.getProperty("sn.password", "");
        mac = p.getProperty("mac", "000000000000");
        for (int n = 1; p.getProperty("wan." + n) != null; n++) {
            wans.add(Wire.decode(p.getProperty("wan." + n), WanConfigInfo.class));
        }
        updateRegistration();
    }

    public static synchronized OnuState get() {
        if (instance == null) {
            reset(new Properties());
        }
        return instance;
    }

    /** Starts a fresh ONU from the properties file with the given keys changed (tests). */
    public static synchronized OnuState reset(Properties changes) {
        Properties p = new Properties();
        String file = System.getProperty("onu.props");
        try (InputStream in = file != null && !file.isEmpty() ? new FileInputStream(file)
                : OnuState.class.getResourceAsStream("/standin/onu.properties")) {
            if (in == null) {
                throw new IllegalStateException("no /standin/onu.properties on the class path");
            }
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        p.putAll(changes);
        return instance = new OnuState(p);
    }

    public boolean attached() {
        return Boolean.parseBoolean(p.getProperty("attached", "true"));
    }

    public boolean epon() {
        return "EPON".equalsIgnoreCase(p.getProperty("pon.type", "EPON"));
    }

    public synchronized DeviceInfo deviceInfo() {
        DeviceInfo d = new DeviceInfo();
        d.setProductClass(p.getProperty("product.class", ""));
        d.setManufacturerOUI(p.getProperty("oui", ""));
        d.setHardwareVersion(p.getProperty("version.hardware", ""));
        d.setSoftwareVersion(p.getProperty("version.software", ""));
        d.setAdditionalsoftwareVersion(p.getProperty("version.additional", ""));
        return d;
    }

    public synchronized LoIdInfo loIdInfo() {
        LoIdInfo i = new LoIdInfo();
        i.setLoId(loid);
        i.setPassword(loidPassword);
        i.setOnuSn(sn);
        i.setSnPwd(snPassword);
        i.setMac(mac);
        return i;
    }

    /** LOID at most 24 characters, password at most 12. */
    public synchronized boolean setLoid(String id, String password) {
        password = password == null ? "" : password;
        if (id == null || id.isEmpty() || id.length() > 24 || password.length() > 12) {
            return false;
        }
        loid = id;
        loidPassword = password;
        updateRegistration();
        return true;
    }

    public synchronized boolean setSn(String id, String password) {
        if (id == null || id.isEmpty() || id.length() > 16) {
            return false;
        }
        sn = id;
        snPassword = password == null ? "" : password;
        updateRegistration();
        return true;
    }

    /** The module's set call: applies the fields that are given. */
    public synchronized RetObject apply(LoIdInfo in) {
        boolean any = false, ok = true;
        if (given(in.getLoId())) {
            any = true;
            ok = setLoid(in.getLoId(), in.getPassword());
        }
        if (given(in.getOnuSn())) {
            any = true;
            ok &= setSn(in.getOnuSn(), in.getSnPwd());
        }
        if (given(in.getMac())) {
            any = true;
            if (in.getMac().matches("[0-9A-Fa-f]{12}")) {
                mac = in.getMac().toUpperCase(Locale.ROOT);
            } else {
                ok = false;
            }
        }
        return new RetObject(any && ok, any ? (ok ? "" : "参数错误") : "没有要设置的值");
    }

    public synchronized boolean registered() {
        return registeredAt >= 0;
    }

    private void updateRegistration() {
        String oltLoid = p.getProperty("olt.loid", ""), oltPwd = p.getProperty("olt.loid.password", "");
        String oltSn = p.getProperty("olt.sn", "");
        boolean now = rx() >= num("optic.rx.los", -30)
                && (!oltLoid.isEmpty() && oltLoid.equals(loid) && (oltPwd.isEmpty() || oltPwd.equals(loidPassword))
                || !oltSn.isEmpty() && oltSn.equalsIgnoreCase(sn));
        if (!now) {
            registeredAt = -1;
        } else if (registeredAt < 0) {
            registeredAt = System.currentTimeMillis();
        }
    }

    public synchronized XPonInfo xPonInfo() {
        XPonInfo x = new XPonInfo();
        double rx = rx();
        x.setConnectType(epon() ? "EPON" : "GPON");
        x.setMacAddress(mac.replaceAll("(..)(?!$)", "$1:"));
        x.setLoidStatus(registered() ? "已注册" : "未注册");
        x.setUpFecEnable(p.getProperty("fec.up", ""));
        x.setDownFecEnable(p.getProperty("fec.down", ""));
        x.setEncryptEnable(p.getProperty("encrypt", ""));
        x.setAlarmInfo(rx < num("optic.rx.los", -30) ? "1" : rx < num("optic.rx.weak", -27) ? "4" : "0");
        x.setOpticalSignal(rx < num("optic.rx.los", -30) ? "无光" : rx < num("optic.rx.weak", -27) ? "弱光" : "正常");
        double s = registered() ? (System.currentTimeMillis() - registeredAt) / 1000.0 : 0;
        double drop = num("traffic.drop", 0) / 1000, packet = num("traffic.packet", 800);
        long down = (long) (s * num("traffic.down", 0)), up = (long) (s * num("traffic.up", 0));
        x.setByteReceived(String.valueOf(down));
        x.setPacketsReceived(String.valueOf((long) (down / packet)));
        x.setByteDropped(String.valueOf((long) (down * drop)));
        x.setPacketsDropped(String.valueOf((long) (down * drop / packet)));
        x.setByteSend(String.valueOf(up));
        x.setPacketSend(String.valueOf((long) (up / packet)));
        x.setByteSendDropped(String.valueOf((long) (up * drop)));
        x.setPacketSendDropped(String.valueOf((long) (up * drop / packet)));
        x.setTemperature(p.getProperty("optic.temperature", ""));
        x.setEleV(p.getProperty("optic.voltage", ""));
        x.setEleA(p.getProperty("optic.current", ""));
        x.setSenddBm(p.getProperty("optic.tx", ""));
        x.setReceiveDbm(p.getProperty("optic.rx", ""));
        return x;
    }

    public synchronized List<WanConfigInfo> wanConfigs() {
        return new ArrayList<>(wans);
    }

    /** The ONU names the new connection "&lt;n&gt;_&lt;service&gt;_&lt;R|B&gt;_VID_&lt;vlan&gt;". */
    public synchronized RetObject addWan(WanConfigInfo c) {
        String error = !given(c.getServiceType()) ? "业务类型为空"
                : "PPPoE".equals(c.getIpMode()) && !given(c.getUserName()) ? "PPPoE用户名为空"
                : c.isVlanEnable() && !(vlan(c) >= 1 && vlan(c) <= 4094) ? "VLAN ID无效"
                : wans.size() >= 8 ? "WAN连接已满" : null;
        if (error != null) {
            return new RetObject(false, error);
        }
        int n = 1;
        for (WanConfigInfo w : wans) {
            n = Math.max(n, number(w) + 1);
        }
        c.setName(n + "_" + c.getServiceType() + ("Bridge".equals(c.getRouteModel()) ? "_B" : "_R") + "_VID_"
                + (c.isVlanEnable() ? c.getVlanId() : ""));
        wans.add(c);
        return new RetObject(true, c.getName());
    }

    public synchronized RetObject deleteWan(String name) {
        for (WanConfigInfo w : wans) {
            if (w.getName().equals(name)) {
                wans.remove(w);
                return new RetObject(true, "");
            }
        }
        return new RetObject(false, "没有这个WAN连接");
    }

    public synchronized List<ConnectWanInfo> wanStatus() {
        List<ConnectWanInfo> list = new ArrayList<>();
        for (WanConfigInfo w : wans) {
            boolean pppoe = "PPPoE".equals(w.getIpMode());
            String ip = address(w);
            ConnectWanInfo c = new ConnectWanInfo();
            c.setDesc(w.getName());
            c.setConnStatus(registered() && ("Bridge".equals(w.getRouteModel()) || ip != null) ? "up" : "down");
            c.setRouteModel(w.getIpMode());
            c.setIpaddress(ip == null ? "0.0.0.0" : ip);
            c.setVlanId(w.isVlanEnable() ? w.getVlanId() : "0");
            c.setPppoeStatus(!pppoe ? "/" : !registered() ? "未连接" : account(w) ? "已连接" : "认证失败");
            c.setVoipStatus(String.valueOf(w.getServiceType()).contains("VOIP") ? (ip != null ? "已注册" : "未注册") : "/");
            list.add(c);
        }
        return list;
    }

    /** Codes as OnuDict reads them (getSERVICECONFIGTYPE, getINFOREPORT, getITMSCONNECTTYPE). */
    public synchronized RemoteConfigInfo remoteConfig() {
        WanConfigInfo tr069 = null;
        for (WanConfigInfo w : wans) {
            if (String.valueOf(w.getServiceType()).contains("TR069")) {
                tr069 = w;
            }
        }
        int report = tr069 == null ? 4 : address(tr069) == null ? 5 : p.getProperty("acs.url", "").isEmpty() ? 1 : 8;
        RemoteConfigInfo r = new RemoteConfigInfo();
        r.setInfoReport(String.valueOf(report));
        r.setServiceConfigType(report == 8 ? p.getProperty("itms.service.config", "1") : "3");
        r.setItmsConnectType(report == 8 ? p.getProperty("itms.connect.type", "0") : "0");
        return r;
    }

    /** LLIDs (epon) or T-CONTs the OLT gave; none while unregistered or for the other PON type. */
    public synchronized List<Object> llids(boolean asEpon) {
        List<Object> list = new ArrayList<>();
        if (!registered() || asEpon != epon()) {
            return list;
        }
        if (asEpon) {
            int first = (int) num("epon.llid.first", 1);
            for (int i = 0; i < (int) num("epon.llid.count", 1); i++) {
                LLidInfo l = new LLidInfo();
                l.setInfo("LLID" + i + ": " + (first + i));
                list.add(l);
            }
        } else {
            String[] ids = p.getProperty("gpon.tcont.allocids", "").split(",");
            for (int i = 0; i < ids.length; i++) {
                TCout t = new TCout();
                t.setTcont(String.valueOf(i + 1));
                t.setAllocid(ids[i].trim());
                t.setValid("Yes");
                list.add(t);
            }
        }
        return list;
    }

    /** The connection's address: none unless registered; PPPoE needs the OLT's account; bridges have none. */
    private String address(WanConfigInfo w) {
        if (!registered() || "Bridge".equals(w.getRouteModel())) {
            return null;
        }
        String base;
        if ("PPPoE".equals(w.getIpMode())) {
            if (!account(w)) {
                return null;
            }
            base = p.getProperty("olt.pppoe.address", "100.64.0.2");
        } else {
            base = p.getProperty("olt.dhcp.address", "100.72.0.2");
        }
        int dot = base.lastIndexOf('.');
        return base.substring(0, dot + 1) + (Integer.parseInt(base.substring(dot + 1)) + number(w) - 1);
    }

    private boolean account(WanConfigInfo w) {
        return p.getProperty("olt.pppoe.user", "").equals(w.getUserName())
                && p.getProperty("olt.pppoe.password", "").equals(w.getPassword());
    }

    private static int vlan(WanConfigInfo w) {
        try {
            return Integer.parseInt(w.getVlanId().trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int number(WanConfigInfo w) {
        try {
            return Integer.parseInt(w.getName().split("_")[0]);
        } catch (RuntimeException e) {
            return 1;
        }
    }

    private double rx() {
        return num("optic.rx", -20);
    }

    private double num(String key, double def) {
        try {
            return Double.parseDouble(p.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean given(String s) {
        return s != null && !s.isEmpty();
    }
}
