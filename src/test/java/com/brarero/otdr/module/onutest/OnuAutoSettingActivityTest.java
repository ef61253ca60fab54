/*
 * Tests the automatic ONU setting screen against the module started by StandIns: a filled LOID,
 * user name and password are set on the ONU, which then registers and dials, while empty fields
 * are refused with a toast. The form has loaded when the VLAN field shows 46, so set waits for
 * that before typing. Registration state appears in show_state and the dial result in show, both
 * some seconds after the setting, hence the long waits.
 */
package com.brarero.otdr.module.onutest;

import static com.brarero.otdr.StandIns.text;
import static com.brarero.otdr.module.onutest.OnuScreens.toast;
import static com.brarero.otdr.module.onutest.OnuScreens.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.brarero.otdr.R;
import com.brarero.otdr.StandIns;
import com.brarero.otdr.module.onutest.autosetting.OnuAutoSettingActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.OnuState;

@RunWith(RobolectricTestRunner.class)
public class OnuAutoSettingActivityTest {

  @After
  public void tearDown() {
    OnuScreens.closeAll();
  }

  /** Opens the screen, waits for the form to load, fills it and sets. */
  private static Activity set(String loid, String user, String password) throws Exception {
    StandIns.startModule();
    Activity auto = OnuScreens.open(OnuAutoSettingActivity.class);
    // 46 in the VLAN field marks that the form's values have arrived from the ONU.
    StandIns.waitFor(() -> "46".equals(text(auto, R.id.vlan)), 5000);
    type(auto, R.id.loid, loid);
    type(auto, R.id.user_name, user);
    type(auto, R.id.pass, password);
    auto.findViewById(R.id.setting).performClick();
    return auto;
  }

  @Test
  public void rightLoidAndAccountRegisterAndDial() throws Exception {
    Activity auto = set("sz20240601", "fibre01@isp", "splice2024");
    // A matching LOID and account put the address line and then the dial success line in show; the
    // registered state is waited for separately.
    StandIns.waitFor(() -> text(auto, R.id.show).endsWith("拨号成功"), 20000);
    assertEquals("获取到的ip地址：100.64.10.2\n拨号成功", text(auto, R.id.show));
    StandIns.waitFor(() -> "已注册".equals(text(auto, R.id.show_state)), 5000);
  }

  @Test
  public void wrongLoidNeverRegisters() throws Exception {
    Activity auto = set("sz20249999", "fibre01@isp", "splice2024");
    StandIns.waitFor(() -> "正在注册...".equals(text(auto, R.id.show_state)), 10000);
    // The 5 s idle after reaching the registering state gives the ONU time to move on, so the
    // unchanged text shows it does not.
    StandIns.idle(5000);
    assertEquals("正在注册...", text(auto, R.id.show_state));
    assertEquals("", text(auto, R.id.show));
  }

  @Test
  public void refusedSettingBeforeTheFormLoadsLeavesTheOnusWanConfigs() throws Exception {
    StandIns.startModule();
    ActivityController<OnuAutoSettingActivity> created =
        Robolectric.buildActivity(OnuAutoSettingActivity.class).create();
    created.get().findViewById(R.id.setting).performClick(); // at once: its WAN configs come after 1 s
    assertEquals("LOID为空，请输入LOID！", toast());
    // Starting and showing the created screen lets its load finish; OnuScreens tracks it so
    // closeAll destroys it.
    Activity auto = OnuScreens.show(created);
    StandIns.waitFor(() -> "46".equals(text(auto, R.id.vlan)), 5000);
    // The ONU's first WAN config still has the name the form loaded, so the refused setting
    // changed nothing.
    assertEquals("1_TR069_R_VID_46", OnuState.get().wanConfigs().get(0).getName());
  }

  @Test
  public void wrongAccountRegistersWithoutAddressAndEmptyFieldsAreRefused() throws Exception {
    Activity auto = set("sz20240601", "fibre01@isp", "wrong");
    // A wrong password still reaches the registered state, but 4 s later show holds neither an
    // address nor a dial result.
    StandIns.waitFor(() -> "已注册".equals(text(auto, R.id.show_state)), 20000);
    StandIns.idle(4000);
    assertEquals("", text(auto, R.id.show));

    // Fields are cleared from last to first: with only the password empty its toast shows; with
    // the user name empty too the user toast shows, so the user name is checked before the
    // password, and the LOID before both.
    type(auto, R.id.pass, "");
    auto.findViewById(R.id.setting).performClick();
    assertEquals("密码为空，请输入密码！", toast());
    type(auto, R.id.user_name, "");
    auto.findViewById(R.id.setting).performClick();
    assertEquals("用户名为空，请输入用户名！", toast());
    type(auto, R.id.loid, "");
    auto.findViewById(R.id.setting).performClick();
    assertEquals("LOID为空，请输入LOID！", toast());
  }
}
