package com.brarero.otdr.module.onutest;

import static com.brarero.otdr.module.onutest.OnuScreens.open;
import static com.brarero.otdr.StandIns.text;
import static com.brarero.otdr.module.onutest.OnuScreens.waitText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.brarero.otdr.R;
import com.brarero.otdr.StandIns;
import com.brarero.otdr.module.onutest.outsetting.LoIdSettingActivity;
import com.dalrevex.sdk.OnuEverionment;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnuStandaloneScreensTest {

  @After
  public void tearDown() {
    OnuScreens.closeAll();
  }

  @Test
  public void eachShowsTheOnu() throws Exception {
    OnuScreens.onu("loid", "sz20240601");
    StandIns.startModule();
    StandIns.connectInstrument();
    OnuEverionment.ponType = OnuEverionment.EPON;
    waitText(open(DeviceInfoActivity.class), "SI-ONU100-E");
    waitText(open(WanInfoActivity.class), "[row 1] 1_TR069_R_VID_46 | up | DHCP | 100.72.0.2");
    Activity xpon = open(XPonInfoActivity.class);
    StandIns.waitFor(() -> "已注册".equals(text(xpon, R.id.loidStatus)), 10000);
    waitText(open(RemoteInfoActivity.class), "上报成功");
    waitText(open(LLIDTCOUNTActivity.class), "[row 1] LLID0: 1");
  }

  @Test
  public void pollsEndWhenTheSystemDestroysTheScreens() throws Exception {
    StandIns.startModule();
    List<Class<? extends Activity>> types = List.of(RemoteInfoActivity.class, XPonInfoActivity.class,
        LLIDTCOUNTActivity.class);
    for (Class<? extends Activity> type : types) {
      // Each screen is destroyed without finish, as the system would do; after the idle, polls
      // must read 0 for every type, so no poll loop outlives its screen.
      OnuScreens.destroy(open(type));
    }
    StandIns.idle(3500);
    for (Class<? extends Activity> type : types) {
      assertEquals(type.getSimpleName(), 0, OnuScreens.polls(type));
    }
  }

  @Test
  public void loidScreenLoadsAndSetsTheLoid() throws Exception {
    StandIns.startModule();
    Activity screen = open(LoIdSettingActivity.class);
    waitText(screen, "STDN0000A1B2");
    OnuScreens.type(screen, R.id.etloId, "sz20240601");
    screen.findViewById(R.id.btnSetLoid).performClick();
    StandIns.idle(1500); // the set, then the screen reads the values back
    // A second instance shows the LOID came back from the module, not from the first screen's
    // field.
    Activity again = open(LoIdSettingActivity.class);
    StandIns.waitFor(() -> "sz20240601".equals(text(again, R.id.etloId)), 5000);
  }
}
