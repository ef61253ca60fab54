package com.brarero.otdr.module.onutest.lantest;

import static com.brarero.otdr.StandIns.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.brarero.otdr.R;
import com.brarero.otdr.StandIns;
import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ONU-side LAN tests, each opened from LanTestActivity's grid, run against the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LanTestActivityTest {
  /**
   * Fixed file the ping screen stores saved addresses in; tearDown removes it together with any
   * parent folders left empty.
   */
  private static final File SAVED = new File("/sdcard/zznew/config/pingtest/config.txt");
  /**
   * Controllers built by open, paused, stopped and destroyed in that lifecycle order after each
   * test.
   */
  private final List<ActivityController<?>> opened = new ArrayList<>();
  /**
   * Whether SAVED existed before the test, so a file that was already there is left alone.
   */
  private boolean savedBefore;

  @Before
  public void setUp() throws Exception {
    StandIns.startModule();
    savedBefore = SAVED.exists();
  }

  @After
  public void tearDown() {
    for (ActivityController<?> c : opened) {
      c.pause().stop().destroy();
    }
    StandIns.stopAll();
    // the screen writes its fixed path; drop what this test made (and the folders, when empty)
    for (File f = SAVED; !savedBefore && f != null && f.delete(); f = f.getParentFile()) {
    }
  }

  /**
   * Clicks the grid position, asserts the started intent targets type, and builds that activity
   * from the same intent so its extras carry over.
   */
  private <T extends Activity> T open(int position, Class<T> type) {
    LanTestActivity lan = Robolectric.buildActivity(LanTestActivity.class).setup().get();
    AdapterView<?> grid = lan.findViewById(R.id.gridview);
    grid.performItemClick(null, position, position);
    Intent next = shadowOf(lan).getNextStartedActivity();
    assertEquals(type.getName(), next.getComponent().getClassName());
    ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
    opened.add(c);
    return c.get();
  }

  @Test
  public void gridAndListOpenTheFourTests() {
    // Positions 0 to 3 map to these four screens in this order, in the grid and the list alike.
    Class<?>[] tests = {PingTestActivity.class, RouteTestActivity.class, TracerouteTestActivity.class,
        IfconfigTestActivity.class};
    LanTestActivity lan = Robolectric.buildActivity(LanTestActivity.class).setup().get();
    for (int id : new int[] {R.id.gridview, R.id.listView}) {
      AdapterView<?> view = lan.findViewById(id);
      assertEquals(4, view.getAdapter().getCount());
      for (int i = 0; i < 4; i++) {
        view.performItemClick(null, i, i);
        assertEquals(tests[i].getName(), shadowOf(lan).getNextStartedActivity().getComponent().getClassName());
      }
    }
  }

  @Test
  public void pingsLoopbackUntilTheSummary() {
    PingTestActivity ping = open(0, PingTestActivity.class);
    ((EditText) ping.findViewById(R.id.ipaddress)).setText("127.0.0.1");
    ping.findViewById(R.id.start).performClick();
    // Only the summary line holds max, so this waits for the whole run of ten replies, up to 30 s.
    StandIns.waitFor(() -> text(ping, R.id.etData).contains("max"), 30000);
    String out = text(ping, R.id.etData);
    assertTrue(out, out.startsWith("PING 127.0.0.1 (127.0.0.1)\nreply from 127.0.0.1: seq=1 time="));
    assertTrue(out, out.contains("\nreply from 127.0.0.1: seq=10 time="));
    assertTrue(out, out.contains("\n10 packets transmitted, 10 received, 0% packet loss, rtt min/avg/max = "));
    assertFalse(ping.isRunning());
  }

  @Test
  public void emptyInvalidAndUnresolvableAddresses() {
    PingTestActivity ping = open(0, PingTestActivity.class);
    EditText address = ping.findViewById(R.id.ipaddress);
    // Blank input counts as empty and gives only a toast.
    address.setText(" ");
    ping.findViewById(R.id.start).performClick();
    StandIns.idle(100);
    assertEquals("地址输入栏为空！", ShadowToast.getTextOfLatestToast());

    // A malformed address fails at once with the unknown host line and a blank line, no summary,
    // and the run is over.
    address.setText("1.2.3");
    ping.findViewById(R.id.start).performClick();
    StandIns.idle(300);
    assertEquals("ping: unknown host 1.2.3\n\n", text(ping, R.id.etData));
    assertFalse(ping.isRunning());

    // A name under .invalid does not resolve, yet this path ends with an all-zero summary after
    // the unknown host line.
    address.setText("nosuchhost.invalid");
    ping.findViewById(R.id.start).performClick();
    StandIns.waitFor(() -> text(ping, R.id.etData).contains("max"), 30000);
    assertTrue(text(ping, R.id.etData).endsWith("ping: unknown host nosuchhost.invalid\n"
        + "0 packets transmitted, 0 received, 100% packet loss, rtt min/avg/max = 0.000/0.000/0.000 ms\n"));
    assertFalse(ping.isRunning());
  }

  @Test
  public void keepsAtMostFiveSavedAddresses() {
    PingTestActivity ping = open(0, PingTestActivity.class);
    EditText address = ping.findViewById(R.id.ipaddress);
    // Seven saves: six distinct hosts, then a.test again.
    for (String host : new String[] {"a.test", "b.test", "c.test", "d.test", "e.test", "f.test", "a.test"}) {
      address.setText(host);
      ping.findViewById(R.id.save).performClick();
    }
    // Removing b.test puts the first remaining entry, a.test, in the field.
    address.setText("b.test");
    ping.findViewById(R.id.remove).performClick();
    assertEquals("a.test", address.getText().toString());

    ping.findViewById(R.id.ping_drop_down).performClick();
    ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < items.getAdapter().getCount(); i++) {
      shown.add(String.valueOf(items.getAdapter().getItem(i)));
    }
    // Four entries remain after removing b.test; e.test is not among them, and the repeated a.test
    // appears once.
    assertEquals(List.of("a.test", "c.test", "d.test", "f.test"), shown);
    // Picking item 3 of the drop-down fills the field with that host.
    items.performItemClick(null, 3, 3);
    assertEquals("f.test", address.getText().toString());
  }

  @Test
  public void routeShowsThisMachinesTable() throws Exception {
    // The host's own table is read first; the output must hold one line more than the file, e.g. a
    // file of 3 lines (header and 2 routes) gives 4: the title line, the column header and the 2
    // routes.
    List<String> proc = Files.readAllLines(Paths.get("/proc/net/route"));
    RouteTestActivity route = open(1, RouteTestActivity.class);
    route.findViewById(R.id.start).performClick();
    StandIns.waitFor(() -> text(route, R.id.route_show_data).split("\n").length == proc.size() + 1, 5000);
    String out = text(route, R.id.route_show_data);
    assertTrue(out, out.startsWith("Kernel IP routing table\nDestination     Gateway         Genmask"));
    // The last output line ends with the first field of the file's last line, its interface name.
    assertTrue(out, out.trim().endsWith(proc.get(proc.size() - 1).split("\\s+")[0]));
  }

  @Test
  public void tracerouteToLoopbackEndsWithEnd() {
    TracerouteTestActivity trace = open(2, TracerouteTestActivity.class);
    ((EditText) trace.findViewById(R.id.traceroute_ipaddress)).setText("127.0.0.1");
    trace.findViewById(R.id.start).performClick();
    StandIns.waitFor(() -> text(trace, R.id.etData).contains("END"), 15000);
    StandIns.idle(1500);
    assertEquals("traceroute to 127.0.0.1 (127.0.0.1), 30 hops max\n 1  127.0.0.1  ",
        text(trace, R.id.etData).replaceAll("\\d+\\.\\d+ ms\nEND\n$", ""));
    assertFalse(trace.isRunning());
  }

  @Test
  public void ifconfigShowsThisMachinesInterfacesUntilEnd() throws Exception {
    IfconfigTestActivity ifconfig = open(3, IfconfigTestActivity.class);
    ifconfig.findViewById(R.id.start).performClick();
    StandIns.waitFor(() -> text(ifconfig, R.id.etData).contains("END"), 10000);
    String out = text(ifconfig, R.id.etData);
    // Loopback is checked for its format, every interface the JVM sees must appear with its flags,
    // and the output closes with END.
    assertTrue(out, out.contains("lo: flags=<UP,LOOPBACK>  mtu "));
    assertTrue(out, out.contains("        inet 127.0.0.1  netmask 255.0.0.0\n"));
    for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      assertTrue(nif.getName(), out.contains(nif.getName() + ": flags="));
    }
    assertTrue(out, out.endsWith("\nEND\n"));
  }
}
