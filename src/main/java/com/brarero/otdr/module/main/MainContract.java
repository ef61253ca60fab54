/*
 * The view takes the TitleDTO menu in setAdapter2 and opens screen classes in startActivity; the
 * presenter's setData and onClick(position) drive it.
 */
package com.brarero.otdr.module.main;

import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;

import java.util.List;

/** Home screen and its presenter. */
public interface MainContract {

    interface View extends BaseView<Persenter> {
        void startActivity(Class activity);

        void setAdapter2(List<TitleDTO> titleDTOList);
    }

    interface Persenter extends BasePersenter {
        void setData();

        void onClick(int position);
    }
}
