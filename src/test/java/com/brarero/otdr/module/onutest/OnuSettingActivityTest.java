package com.brarero.otdr.module.onutest;

import static com.brarero.otdr.StandIns.text;
import static com.brarero.otdr.module.onutest.OnuScreens.toast;
import static com.brarero.otdr.module.onutest.OnuScreens.type;
import static com.brarero.otdr.module.onutest.OnuScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import com.brarero.otdr.R;
import com.brarero.otdr.StandIns;
import com.brarero.otdr.module.onu.OnuConfigTestActivity;
import com.brarero.otdr.module.onutest.outsetting.OnuSettingActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.OnuState;

@RunWith(RobolectricTestRunner.class)
public class OnuSettingActivityTest {

  @After
  public void tearDown() {
    OnuScreens.closeAll();
  }

  @Test
  public void loidSetOnTheSettingsTabIsReadBackOnTheStatusTab() throws Exception {
    OnuConfigTestActivity menu = OnuScreens.menu();
    // Row 1 of the menu list opens the settings screen; row 0, tapped later from the same menu,
    // opens the status screen.
    Activity settings = OnuScreens.open(OnuScreens.tapRow(menu, R.id.listView, 1));
    // Waiting for this value means the screen's first read is done, so the MAC field compared next
    // is already filled.
    waitText(settings, "STDN0000A1B2");
    assertEquals("A0B1C2334455", text(settings, R.id.etMacAddress));
    type(settings, R.id.etloId, "sz20240601");
    settings.findViewById(R.id.btnSetLoid).performClick();
    StandIns.waitFor(() -> "设置成功".equals(toast()), 5000);
    assertEquals("", OnuScreens.dialogText());
    // The repeat of the same LOID is checked with no wait: the refusal toast comes from the click
    // itself, before any exchange with the module.
    settings.findViewById(R.id.btnSetLoid).performClick();
    assertEquals("此LOID已经设置，不能设置相同的LOID", toast());

    Activity status = OnuScreens.open(OnuScreens.tapRow(menu, R.id.listView, 0));
    ((ViewPager) status.findViewById(R.id.viewpager)).setCurrentItem(2);
    // Page 2 holds loidStatus; the long wait covers the status poll picking up the LOID just set.
    StandIns.waitFor(() -> "已注册".equals(text(status, R.id.loidStatus)), 10000);

    // A new set is started and the screen is finished and destroyed before its reply; the 4 s idle
    // lets that late reply arrive, so the test passes only if nothing throws on the dead screen.
    type(settings, R.id.etloId, "sz20240602");
    settings.findViewById(R.id.btnSetLoid).performClick();
    settings.finish(); // left before the reply
    OnuScreens.destroy(settings);
    StandIns.idle(4000);
  }

  @Test
  public void loidLengthAndMacChecksThenMacAndSnAreSet() throws Exception {
    Activity settings = OnuScreens.openFromMenu(1);
    waitText(settings, "STDN0000A1B2");
    // 25 characters are refused; the 24 typed next pass the LOID check, since the following toast
    // is about the 13-digit password.
    type(settings, R.id.etloId, "abcdefghijklmnopqrstuvwxy");
    settings.findViewById(R.id.btnSetLoid).performClick();
    assertEquals("LOID长度必须小于24！", toast());
    type(settings, R.id.etloId, "abcdefghijklmnopqrstuvwx");
    type(settings, R.id.etPassword, "1234567890123");
    settings.findViewById(R.id.btnSetLoid).performClick();
    assertEquals("LOID密码长度必须小于12！", toast());
    // MAC input: 11 digits fails the length check, 12 with a G fails the format check, and the
    // lower-case 12 is accepted and stored upper-cased in OnuState.
    type(settings, R.id.etMacAddress, "00E0FC11223");
    settings.findViewById(R.id.btnSetMac).performClick();
    assertEquals("MAC地址长度不正确", toast());
    type(settings, R.id.etMacAddress, "00E0FC11223G");
    settings.findViewById(R.id.btnSetMac).performClick();
    assertEquals("MAC地址格式错误", toast());
    type(settings, R.id.etMacAddress, "00e0fc112233");
    settings.findViewById(R.id.btnSetMac).performClick();
    StandIns.waitFor(() -> "00E0FC112233".equals(OnuState.get().loIdInfo().getMac()), 5000); // no text on the screen
    type(settings, R.id.etSN, "STDN00000099");
    settings.findViewById(R.id.btnSetSn).performClick();
    StandIns.waitFor(() -> "设置成功".equals(toast()), 5000);
  }

  @Test
  public void wanTabListsAddsDeletesAndItmsAndLanTabsShowTheOnu() throws Exception {
    StandIns.startModule();
    // Opened by class after starting the module, not through the menu.
    Activity settings = OnuScreens.open(OnuSettingActivity.class);
    ViewPager pager = settings.findViewById(R.id.viewpager);
    pager.setCurrentItem(1);
    waitText(settings, "1_TR069_R_VID_46  DHCP  VLAN 46");
    type(settings, R.id.onuset_wan_user, "fibre01@isp");
    type(settings, R.id.onuset_wan_vlan, "41");
    ((CheckBox) settings.findViewById(R.id.onuset_wan_lan1)).setChecked(true);
    settings.findViewById(R.id.onuset_wan_add).performClick();
    // The added PPPoE entry is numbered 2 and lists its user, VLAN 41 and the bound LAN1.
    waitText(settings, "2_INTERNET_R_VID_41  PPPoE  VLAN 41  fibre01@isp  LAN1");
    ListView list = settings.findViewById(R.id.onuset_wan_list);
    // Clicking row 0 opens a confirm dialog; its positive button deletes the TR069 entry.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    StandIns.waitFor(() -> !StandIns.texts(settings).contains("1_TR069"), 5000);
    // With the TR069 entry gone, page 2 reports nothing sent for lack of a remote-management WAN,
    // and page 3 binds only LAN1 to the new entry.
    pager.setCurrentItem(2);
    waitText(settings, "未上报（无远程管理WAN连接）");
    pager.setCurrentItem(3);
    waitText(settings, "LAN1: 2_INTERNET_R_VID_41");
    assertFalse(StandIns.texts(settings).contains("LAN2: 2_"));
  }
}
