/*
 * Defines the two sides of the ONU menu screen: the view renders the title list and opens
 * activities, and the presenter supplies the entries and maps a clicked position to the activity
 * to start.
 */
package com.brarero.otdr.module.onu;

import com.brarero.otdr.module.main.TitleDTO;
import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;

import java.util.List;
import java.util.Map;

public interface OnuConfigContract {

    interface View extends BaseView<Persenter> {
        void setAdapter(List<Map<String, Object>> list);

        void setAdapter2(List<TitleDTO> list);

        void startActivity(Object activity);
    }

    interface Persenter extends BasePersenter {
        void setOnItemClickListener(int position);

        void setAdapter();
    }
}
