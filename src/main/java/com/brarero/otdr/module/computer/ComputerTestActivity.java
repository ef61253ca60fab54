/*
 * Shows a list of network test tools and, on opening, asks a Bluetooth-linked device to switch
 * into h5 mode, reporting the outcome through progress dialogs and toasts. onCreate builds
 * ComputerTestPersenter, whose constructor hands itself back through setPersenter, so persenter is
 * set before initView uses it. initView then asks the presenter to push its item list into
 * setAdapter2. Taps on the grid or the list go to the presenter by position, and the presenter
 * calls startActivity(Class) to open the chosen screen. onDestroy closes the mode switch.
 */
package com.brarero.otdr.module.computer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.module.main.MyGridView;
import com.brarero.otdr.module.main.MyListAdapter;
import com.brarero.otdr.module.main.TitleDTO;
import com.dalrevex.sdk.operation.blue.SwitchModeOperation;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.List;
import java.util.Map;

public class ComputerTestActivity extends BaseActivity implements ComputerTestContract.View {
    private SwitchModeOperation switchModeOperation;
    private MyGridView gridview;
    private ListView listView;
    public static volatile boolean isIniting = false;

    private ComputerTestContract.Persenter persenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.computer_test);
        // The presenter constructor calls setPersenter on this activity, so this must run before
        // initView, which dereferences persenter.
        new ComputerTestPersenter(this);

        initView();

        //切换h5模式
        switchModeOperation = new SwitchModeOperation();
        // switchResult only acts on failure; on success nothing here dismisses the dialog opened
        // in initView, which is left to checkResult or onDestroy.
        switchModeOperation.setSwitchModeCallback(new SwitchModeOperation.SwitchModeCallback() {
            @Override
            public void switchResult(boolean isSuccess) {
                if (!isSuccess) {
                    showProgressDialog("切换模式失败");
                }
            }

            @Override
            public void unConnect() {
                showProgressDialog("没有连接蓝牙");
            }
        });
        switchModeOperation.setCheckHighCallBack(new SwitchModeOperation.CheckHighCallBack() {
            @Override
            public void checkResult(boolean isSuccess) {
                dissProgressDialog();
                // A passed high-speed check means the fixed-network test was entered.
                if (isSuccess) {
                    ToastUtil.getInstance().toastShowS("进入固网测试成功");
                }else {
                    ToastUtil.getInstance().toastShowS("进入固网测试失败");
                }
            }
        });
        // Started only after both callbacks are set, so the switch and check results have
        // somewhere to go.
        switchModeOperation.switchMode(SwitchModeOperation.Mode.h5, SwitchModeOperation.State.on);
    }

    private void initView(){
        showProgressDialog("正在进入固网测试");
        // isIniting is a public static volatile flag reset to false on each creation; nothing in
        // this class reads it.
        isIniting = false;

        gridview = findViewById(R.id.wangridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid and list both forward the raw position, so whatever they show must follow
                // the order of the presenter's list.
                persenter.setOnItemClickListener(position);
            }
        });
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                persenter.setOnItemClickListener(position);
            }
        });

        persenter.setAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still open so it does not outlive the activity, including one left
        // by a failed switch.
        dissProgressDialog();
        // 关闭模式切换
        if(switchModeOperation != null){
            switchModeOperation.close();
        }
    }

    @Override
    public void setPersenter(ComputerTestContract.Persenter persenter) {
        this.persenter = persenter;
    }

    @Override
    public void setAdapter(List<Map<String, Object>> list) {
    }

    @Override
    public void setAdapter2(List<TitleDTO> list){
        listView.setAdapter(new MyListAdapter(this, list));
    }

    @Override
    public void startActivity(Class cls) {
        // Every screen opened from this activity gets the extra startFrom set to eth0.
        Intent intent=new Intent(this, cls);
        intent.putExtra("startFrom", "eth0");
        startActivity(intent);
    }
}
