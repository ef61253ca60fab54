/*
 * Tests the ONU menu screen: opening it switches the ONU to CAT mode, its rows start the status
 * and settings screens, and back asks before closing CAT mode. The second test covers an ONU that
 * will not switch and a missing Bluetooth link, after which back leaves at once.
 * OnuScreens.closeAll in tearDown finishes every opened screen, stops the links and resets the ONU
 * and the PON type for the next test.
 */
package com.brarero.otdr.module.onu;

import static com.brarero.otdr.module.onutest.OnuScreens.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import androidx.appcompat.app.AlertDialog;
import com.brarero.otdr.R;
import com.brarero.otdr.StandIns;
import com.brarero.otdr.module.onutest.OnuScreens;
import com.brarero.otdr.module.onutest.outsetting.OnuSettingActivity;
import com.brarero.otdr.module.onutest.outstatus.OnuStatusActivity;
import com.dalrevex.sdk.OnuEverionment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnuConfigTestActivityTest {

  @After
  public void tearDown() {
    OnuScreens.closeAll();
  }

  @Test
  public void opensCatModeListOpensStatusAndSettingsBackOffersToCloseCat() throws Exception {
    OnuScreens.onu("pon.type", "GPON");
    OnuConfigTestActivity menu = OnuScreens.menu();
    // With the ONU set to GPON, ponType holds GPON once the menu has opened CAT mode.
    assertEquals(OnuEverionment.GPON, OnuEverionment.ponType);
    assertEquals(OnuStatusActivity.class.getName(),
        OnuScreens.tapRow(menu, R.id.listView, 0).getComponent().getClassName());
    // The settings row's intent also carries the startFrom extra, checked below.
    Intent settings = OnuScreens.tapRow(menu, R.id.listView, 1);
    assertEquals(OnuSettingActivity.class.getName(), settings.getComponent().getClassName());
    assertEquals("onu", settings.getStringExtra("startFrom"));

    // Back is sent as a down and an up event, as a key press arrives; the screen answers with a
    // question instead of finishing.
    menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(dialogText().contains("关闭ONU模式？"));
    assertFalse(menu.isFinishing());
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The idle lets the confirmed close run on the main looper before finishing is checked.
    StandIns.idle(300);
    assertTrue(menu.isFinishing());
  }

  @Test
  public void failedSwitchAndMissingBluetoothAreShownAndBackLeaves() throws Exception {
    // An ONU with attached set to false makes opening ONU mode fail, which the menu reports in a
    // dialog.
    OnuScreens.onu("attached", "false");
    StandIns.startModule();
    StandIns.connectInstrument();
    OnuScreens.open(OnuConfigTestActivity.class);
    StandIns.waitFor(() -> dialogText().contains("打开ONU模式失败"), 5000);

    StandIns.stopAll();
    // After stopAll the instrument link is gone, so a second menu reports Bluetooth not connected,
    // and back then finishes it without asking.
    OnuConfigTestActivity menu = OnuScreens.open(OnuConfigTestActivity.class);
    StandIns.waitFor(() -> dialogText().contains("蓝牙未连接"), 5000);
    menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(menu.isFinishing());
  }
}
