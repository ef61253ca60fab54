package com.dalrevex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.brarero.otdr.StandIns;
import com.brarero.otdr.module.main.MainActivity;
import com.dalrevex.sdk.constant.SettingKeys;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.replys.cmd.StartIfConfigReply;
import com.dalrevex.sdk.service.replys.cmd.StartPingReply;
import com.dalrevex.sdk.service.replys.cmd.StartTraceRouteReply;
import com.dalrevex.sdk.service.serviceread.ConnectSocketReadMsg;
import com.dalrevex.sdk.service.signal.blue.TestSignal;
import com.dalrevex.sdk.service.signal.cmd.GetRouteSignal;
import com.dalrevex.sdk.service.signal.cmd.StartIfConfigSignal;
import com.dalrevex.sdk.service.signal.cmd.StartPingSignal;
import com.dalrevex.sdk.service.signal.cmd.StartTraceRouteSignal;
import com.dalrevex.sdk.util.PreferenceManager;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The link's rules against a bare socket playing the module: the wire lines, the reply classes, drops. */
@RunWith(RobolectricTestRunner.class)
public class ServiceEngineTest {
  private final ServiceEngine engine = ServiceEngine.getServiceEngine();
  /**
   * Written by the handler and read by the waiting conditions and toasted(), so a copy-on-write
   * list lets them iterate without a concurrent-modification failure.
   */
  private final List<Message> got = new CopyOnWriteArrayList<>();
  private final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      // The message is copied with Message.obtain because the Looper recycles the original once
      // handleMessage returns.
      got.add(Message.obtain(msg));
    }
  };
  private ServerSocket module;

  @Before
  public void setUp() throws IOException {
    // Port 0 takes a free port, bound to loopback only; the 5000 ms timeout makes accept() throw
    // instead of hanging if the engine never connects.
    module = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    module.setSoTimeout(5000);
    PreferenceManager.getInstance().setValue(SettingKeys.SERVICE_HOST, "127.0.0.1");
    PreferenceManager.getInstance().setValue(SettingKeys.SERVICE_PORT, String.valueOf(module.getLocalPort()));
    engine.addHandler(handler);
  }

  @After
  public void tearDown() throws IOException {
    engine.removeHandler(handler);
    module.close();
    StandIns.stopAll();
  }

  @Test
  public void signalWhileUnconnectedConnectsAndEachLineBecomesItsReply() throws IOException {
    // No connection exists yet; the engine connects on the first signal and all five lines must
    // arrive in send order.
    engine.sendDataToService(new StartPingSignal("127.0.0.1", "eth0", 10));
    engine.sendDataToService(new StartTraceRouteSignal("127.0.0.1"));
    engine.sendDataToService(new StartIfConfigSignal());
    engine.sendDataToService(new GetRouteSignal());
    engine.newSendDataToService(new TestSignal("hello\n"));
    Socket app = module.accept();
    BufferedReader in = new BufferedReader(new InputStreamReader(app.getInputStream(), StandardCharsets.UTF_8));
    // The ping line puts the count (10) before the interface, not in constructor order.
    assertEquals("38,127.0.0.1,10,eth0", in.readLine());
    assertEquals("40,127.0.0.1", in.readLine());
    // Signals without arguments still end with a comma.
    assertEquals("43,", in.readLine());
    assertEquals("44,", in.readLine());
    assertEquals("hello", in.readLine());

    OutputStream out = app.getOutputStream();
    // Eight lines give eight messages in order: codes 38, 40 and 43 become their reply classes, 44
    // and 45 a StringReply with the text after the comma plus a newline, 10000 keeps its code as
    // what with the bare text, a line without "CMD:" arrives as what 10001, and the unknown code
    // 77 as what 0 with the whole line.
    out.write(("CMD:38,INFO:0\nCMD:40,INFO:0\nCMD:43,INFO:0\nCMD:44,0.0.0.0 eth0\nCMD:45,OK 5 bytes: hello\n"
        + "CMD:10000,busy\nplain line\nCMD:77,x\n").getBytes(StandardCharsets.UTF_8));
    out.flush();
    StandIns.waitFor(() -> got.size() == 8, 5000);
    assertTrue(got.get(0).obj instanceof StartPingReply);
    assertTrue(got.get(1).obj instanceof StartTraceRouteReply);
    assertTrue(got.get(2).obj instanceof StartIfConfigReply);
    assertEquals("0.0.0.0 eth0\n", ((StringReply) got.get(3).obj).getData());
    assertEquals("OK 5 bytes: hello\n", ((StringReply) got.get(4).obj).getData());
    assertEquals(10000, got.get(5).what);
    assertEquals("busy", got.get(5).obj);
    assertEquals(10001, got.get(6).what);
    assertEquals("plain line", got.get(6).obj);
    assertEquals(0, got.get(7).what);
    assertEquals("CMD:77,x", ((StringReply) got.get(7).obj).getData());
    app.close();
  }

  @Test
  public void droppedLinkToastsTheNextSignalReconnectsAndAFailedConnectToasts() throws IOException {
    engine.sendDataToService(new TestSignal("a"));
    // Accepting and closing at once drops the link; the engine must post the "network module
    // connection dropped" toast message.
    module.accept().close();
    StandIns.waitFor(() -> toasted("网络模块连接已断开"), 5000);

    // The next signal reconnects, and its line arrives on the new connection.
    engine.sendDataToService(new TestSignal("b"));
    Socket again = module.accept();
    assertEquals("b", new BufferedReader(new InputStreamReader(again.getInputStream())).readLine());
    got.clear();
    again.close();
    String port = String.valueOf(module.getLocalPort());
    // Closing the server itself makes the next connect fail, and that toast must name host and
    // port.
    module.close();
    StandIns.waitFor(() -> toasted("网络模块连接已断开"), 5000);
    engine.sendDataToService(new TestSignal("c"));
    StandIns.waitFor(() -> toasted("网络模块连接失败 127.0.0.1:" + port), 5000);

    engine.removeHandler(handler);
    got.clear();
    // After removeHandler no message reaches got, even though this send fails again.
    engine.sendDataToService(new TestSignal("d"));
    StandIns.idle(500);
    assertTrue(got.isEmpty());
  }

  @Test
  public void homeScreenClosingDisconnects() throws IOException {
    engine.sendDataToService(new ConnectSocketReadMsg());
    Socket app = module.accept();
    // Destroying the home screen must close the link: the module side reads end of stream (-1),
    // and no toast is posted.
    Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
    StandIns.idle(300);
    assertEquals(-1, app.getInputStream().read());
    assertTrue(got.isEmpty());
  }

  private boolean toasted(String text) {
    for (Message m : got) {
      // Only toast messages count, and only with exactly this text.
      if (m.what == ServiceEngine.WHAT_TOAST && text.equals(m.obj)) {
        return true;
      }
    }
    return false;
  }
}
