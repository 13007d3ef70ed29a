/*
 * Settings screen that inflates activity_setting and closes when its return image is tapped.
 */
package cn.fenvaro.soundrecorder;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.fenvaro.soundrecorder.app.BaseActivity;

import com.audio.recorder.free.R;

public class SettingActivity extends BaseActivity {

    private ImageView returnButton;

    /**
     * 设置View的监听器
     */
    private void setListeners() {
        // The activity itself is the listener; onClick passes every click to BaseActivity first.
        returnButton.setOnClickListener(this);
    }

    /**
     * 查找控件
     */
    private void findViews() {
        returnButton = (ImageView) findViewById(R.id.activity_setting_btn_return);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == returnButton) {
            finish();
        }
    }

    /**
     * 重写onCreate()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // findViews must run after setContentView, or findViewById finds nothing, and before
        // setListeners, which uses returnButton.
        findViews();
        setListeners();
    }
}
