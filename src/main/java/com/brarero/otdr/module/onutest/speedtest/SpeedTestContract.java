/*
 * Pairs the speed-test grid with its presenter: the presenter supplies the item list and turns a
 * clicked position into a screen class, and the view shows the list and starts that class.
 */
package com.brarero.otdr.module.onutest.speedtest;

import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;

import java.util.List;
import java.util.Map;

public class SpeedTestContract {

    interface Persenter extends BasePersenter {
        void setData();
        void setOnItemClick(int position);
    }

    interface View extends BaseView<SpeedTestContract.Persenter> {
        void setAdapter(List<Map<String, Object>> list);
        void startActivity(Class activityName);
    }
}
