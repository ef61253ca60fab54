/*
 * Defines the presenter and view interfaces that ComputerTestActivity and ComputerTestPersenter
 * implement, so each side reaches the other only through these methods.
 */
package com.brarero.otdr.module.computer;

import com.brarero.otdr.module.main.TitleDTO;
import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;

import java.util.List;
import java.util.Map;

public class ComputerTestContract {

    interface Persenter extends BasePersenter {
        public void setAdapter();
        public void setOnItemClickListener(int position);
    }

    interface View extends BaseView<ComputerTestContract.Persenter> {
        public void setAdapter(List<Map<String, Object>> list);
        public void setAdapter2(List<TitleDTO> list);

        /**
         * Takes the activity class to open, as stored in each TitleDTO.
         */
        public void startActivity(Class cls);

    }
}
