/*
 * Lets the user type the remaining monthly mobile data in MB and saves it, converted to bytes,
 * through both the config and data controllers, then closes. The value is accepted only when it
 * does not exceed the plan total held by the config controller. While the screen is open, a
 * flow-update broadcast receiver feeds onFlowUpdate, which writes the broadcast remaining amount,
 * in MB, into the field unless the user is editing it. The receiver is registered in init, called
 * from onCreate after setContentView, and unregistered in onDestroy.
 */
package com.dradelin.conveyhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dradelin.broadcast.FlowUpdateBroadcastReceiver;
import com.dradelin.callback.FlowUpdateReceive;
import com.dradelin.constants.ConveyApplication;
import com.dradelin.util.ConfigController;
import com.dradelin.util.DataController;
import com.dradelin.util.ToastUtil;

public class PageLeftFlowrateSetting extends Activity implements View.OnClickListener,FlowUpdateReceive{
    EditText etLeftFlowrate;
    private Button btnSetLeftData=null;
    private ConfigController cc=null;
    private DataController dc=null;
    /**
     * Last remaining amount in bytes taken from a flow-update broadcast, stored as a float.
     */
    private float leftData;
    private FlowUpdateBroadcastReceiver mReceiver;
    /**
     * Must run after setContentView, because initViews looks up views in that layout.
     */
    private void init(){
        initViews();
        cc=((ConveyApplication)getApplication()).getConfigController();
        dc=((ConveyApplication)getApplication()).getDataController();
        mReceiver=new FlowUpdateBroadcastReceiver();
        mReceiver.registerReceiver(this);
        mReceiver.setListener(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_leftflowrate_setting);
        init();
    }
    private void initListeners(){
        btnSetLeftData.setOnClickListener(this);
        etLeftFlowrate.setOnClickListener(this);
        setTextWatcher();
    }
    private void initViews() {
        etLeftFlowrate=(EditText)findViewById(R.id.pwd_left_data);
        btnSetLeftData=(Button)findViewById(R.id.btn_set_left_data);
        initListeners();
    }
    // Limits the input to at most 5 characters
    private void setTextWatcher(){
        etLeftFlowrate.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                temp=s;
            }
            
            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart=etLeftFlowrate.getSelectionStart();
                selectionEnd=etLeftFlowrate.getSelectionEnd();
                // When the text is longer than 5 characters, the character just before the cursor
                // is deleted; e.g. with a sixth digit typed at the end, the cursor is at 6 and
                // delete(5, 6) removes it. The text is then written back and the cursor set again
                // from the saved start.
                if(temp.length()>5){
                    editable.delete(selectionStart-1, selectionEnd);
                    int tempSelection=selectionStart;
                    etLeftFlowrate.setText(editable);
                    etLeftFlowrate.setSelection(tempSelection);
                }
            }
        });
    }
    private void showTip(String msg){
        ToastUtil.showTips(PageLeftFlowrateSetting.this, msg);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        // Tapping the field clears it, so the user types a fresh value instead of editing the one
        // a broadcast filled in.
        case R.id.pwd_left_data:
            etLeftFlowrate.setText(null);
            break;
        case R.id.btn_set_left_data:
            String temp=etLeftFlowrate.getText().toString().trim();
            // An empty entry or a bare "0" gets a prompt and nothing is saved.
            if(temp==null||temp.equals("0")||temp.length()<=0){
                showTip("请输入你的剩余流量");
            }else{
                // Converts MB to bytes: 500 becomes 500 * 1024 * 1024 = 524,288,000. The first
                // product is an int, but 5 digits at most keeps it in range (99999 * 1024 =
                // 102,398,976) before the long factor widens it.
                long leftData=Integer.parseInt(temp)*1024*1024L;
                long dataAmount=cc.getDataAmount();
                // If the plan total is 0, any positive entry is rejected here. On success, the
                // data controller gets both the remaining amount and the total, and the config
                // stores the remaining amount.
                if(leftData<=dataAmount){
                    dc.setLeftData(leftData,dataAmount);
                    cc.setDataLeft(leftData);
                    etLeftFlowrate.clearFocus();
                    btnSetLeftData.requestFocus();
                    finish();
                }else{
                    showTip("剩余流量不能大于月套餐总流量哦");
                }
            }
            break;
        default:
            break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReceiver.unregisterReceiver(this);
    }
    @Override
    public void onFlowUpdate(Intent intent) {
        // If the broadcast has no "flow_month_rest" extra, this is 0.
        leftData=intent.getLongExtra("flow_month_rest", 0);
        // Skips the update while the field has focus, so a broadcast does not overwrite what the
        // user is typing.
        if(etLeftFlowrate!=null&&!etLeftFlowrate.isFocused()){
            // Bytes to whole MB, truncated: 3,670,016 / 1,048,576 = 3.5, so the field shows 3.
            long temp=(long)(leftData/(1024*1024f));
            etLeftFlowrate.setText(""+temp);
        }
    }
}
