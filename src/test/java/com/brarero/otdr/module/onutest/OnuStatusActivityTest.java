package com.brarero.otdr.module.onutest;

import static com.brarero.otdr.StandIns.text;
import static com.brarero.otdr.module.onutest.OnuScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.brarero.otdr.R;
import com.brarero.otdr.StandIns;
import com.brarero.otdr.module.onutest.outstatus.LLIDTCOUNTFragment;
import com.brarero.otdr.module.onutest.outstatus.OnuStatusActivity;
import com.brarero.otdr.module.onutest.outstatus.RemoteInfoFragment;
import com.brarero.otdr.module.onutest.outstatus.WanInfoFragment;
import com.dalrevex.sdk.OnuEverionment;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.OnuState;

@RunWith(RobolectricTestRunner.class)
public class OnuStatusActivityTest {

  @After
  public void tearDown() {
    OnuScreens.closeAll();
  }

  @Test
  public void fiveTabsShowTheOnuOfTheProperties() throws Exception {
    OnuScreens.onu("loid", "sz20240601");
    Activity status = OnuScreens.openFromMenu(0);
    ViewPager pager = status.findViewById(R.id.viewpager);
    waitText(status, "EPON（E8-C）");
    // After the PON label appears, a short idle gives the wait dialog time to close; every dialog
    // shown so far must then be hidden.
    StandIns.idle(300);
    for (Dialog wait : ShadowDialog.getShownDialogs()) {
      assertFalse("wait dialog left over the data", wait.isShowing());
    }
    String device = StandIns.texts(status);
    // Device values are matched as substrings of all the screen's text, not per view.
    for (String value : new String[] {"SI-ONU100-E", "A0B1C2", "HV1.0", "SV2.0.3", "SV2.0.3.B17"}) {
      assertTrue(value, device.contains(value));
    }
    pager.setCurrentItem(1);
    waitText(status, "[row 1] 1_TR069_R_VID_46 | up | DHCP | 100.72.0.2 | 46 | / | /");
    pager.setCurrentItem(2);
    waitText(status, "A0:B1:C2:33:44:55");
    assertEquals("已注册", text(status, R.id.loidStatus));
    assertEquals("EPON", text(status, R.id.connectType));
    assertEquals("41.6", text(status, R.id.temperature));
    assertEquals("-18.40", text(status, R.id.receiveDbm));
    assertEquals("正常", text(status, R.id.opticalSignal));
    pager.setCurrentItem(3);
    waitText(status, "上报成功");
    assertEquals("已连接", text(status, R.id.tr069ConnectStatus));
    pager.setCurrentItem(4);
    waitText(status, "[row 1] LLID0: 1");
    // On EPON the last page is titled LLID; the GPON test expects T-CONT instead.
    assertEquals("LLID", pager.getAdapter().getPageTitle(4));
  }

  @Test
  public void reopenedTabsPollOnceAndTr069FollowsTheLatestWanPoll() throws Exception {
    OnuScreens.onu("loid", "sz20240601");
    StandIns.startModule();
    Activity status = OnuScreens.open(OnuStatusActivity.class);
    ViewPager pager = status.findViewById(R.id.viewpager);
    pager.setCurrentItem(1);
    waitText(status, "[row 1] 1_TR069_R_VID_46 | up | DHCP | 100.72.0.2");
    pager.setCurrentItem(3);
    pager.setCurrentItem(1); // back within the WAN poll's 5 s sleep
    OnuState.get().setLoid("sz20249999", ""); // deregistered: the TR069 connection loses its address
    // Idling past the WAN poll's sleep lets its next round run; a count of 1 shows the second
    // visit to page 1 started no second poll, and the row then shows the link down with 0.0.0.0.
    StandIns.idle(5500);
    assertEquals(1, OnuScreens.polls(WanInfoFragment.class));
    waitText(status, "[row 1] 1_TR069_R_VID_46 | down | DHCP | 0.0.0.0");
    pager.setCurrentItem(3);
    // TR069 state follows the latest WAN poll, so after the deregistration the page reads not
    // connected.
    StandIns.waitFor(() -> "未连接".equals(text(status, R.id.tr069ConnectStatus)), 5000);
    // Leaving page 3 and coming back, then idling, must still leave the remote page with one poll;
    // the LLID page is checked the same way below.
    pager.setCurrentItem(4);
    pager.setCurrentItem(3);
    StandIns.idle(3500);
    assertEquals(1, OnuScreens.polls(RemoteInfoFragment.class));
    pager.setCurrentItem(4);
    pager.setCurrentItem(3);
    pager.setCurrentItem(4);
    StandIns.idle(3500);
    assertEquals(1, OnuScreens.polls(LLIDTCOUNTFragment.class));
  }

  @Test
  public void failedDeviceReadIsShownAndAPullReadsAgain() throws Exception {
    StandIns.startModule();
    StandIns.stopAll(); // the settings point at a module that is gone
    Activity status = OnuScreens.open(OnuStatusActivity.class);
    // shown, not only the latest: the connect failure's toast may come after it
    StandIns.waitFor(() -> ShadowToast.showedToast("获取数据失败"), 8000);
    // After the failure no dialog text remains; the module is restarted before the pull so the
    // second read can succeed.
    assertEquals("", OnuScreens.dialogText());
    StandIns.startModule();
    SwipeRefreshLayout swipe = status.findViewById(R.id.swipRefreshLayout);
    Field onRefresh = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a pull down ends in
    // mListener is not public, so it must be made accessible before it is read and called as a
    // pull would.
    onRefresh.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) onRefresh.get(swipe)).onRefresh();
    waitText(status, "SI-ONU100-E");
  }

  @Test
  public void gponTcontsProductClassLabelAndXponPollingOnAfterAFailedRead() throws Exception {
    OnuScreens.onu("pon.type", "GPON", "product.class", "HG8-ME", "loid", "sz20240601");
    OnuEverionment.ponType = OnuEverionment.GPON;
    StandIns.startModule();
    Activity status = OnuScreens.open(OnuStatusActivity.class);
    ViewPager pager = status.findViewById(R.id.viewpager);
    waitText(status, "GPON（天翼网关）");
    assertEquals("T-CONT", pager.getAdapter().getPageTitle(4));
    pager.setCurrentItem(4);
    waitText(status, "[row 3] 3 | 258 | Yes");
    pager.setCurrentItem(2);
    // No instrument is connected yet, so the xPON read fails and connectType stays empty; once
    // connected, polling goes on and fills GPON within 10 s.
    StandIns.idle(1000);
    assertEquals("", text(status, R.id.connectType));
    StandIns.connectInstrument();
    StandIns.waitFor(() -> "GPON".equals(text(status, R.id.connectType)), 10000);
  }
}
