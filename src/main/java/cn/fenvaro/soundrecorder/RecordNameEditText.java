/*
 * An EditText for renaming a recording. It passes the trimmed text to a NameChangeListener when
 * focus leaves or when Enter is released. If the edit trims to empty, it puts back the text that
 * was there when focus arrived. onFocusChanged stores savedText when focus is gained, so a restore
 * relies on focus having been gained first. Both commit paths also hide the soft keyboard, using
 * the InputMethodManager fetched in each constructor.
 */
package cn.fenvaro.soundrecorder;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 录音名称重命名输入
 */

public class RecordNameEditText extends EditText {
    /**
     * Text held at the moment focus was gained; put back when the edited name trims to empty.
     */
    private String savedText;
    private Context context;
    private InputMethodManager inputMethodManager;
    /**
     * Null until setNameChangeListener is called; while null, losing focus does nothing and Enter
     * falls through to the default key handling.
     */
    private NameChangeListener nameChangeListener = null;

    public interface NameChangeListener {
        void onNameChanged(String newName);
    }

    public RecordNameEditText(Context context) {
        super(context, null);
        this.context = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    public RecordNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    public RecordNameEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Example: "  Rec 1 " becomes "Rec 1" in the field and is passed to onNameChanged, while "
        // " brings back savedText and the listener is not called.
        if (!focused && nameChangeListener != null) {
            String newName = this.getText().toString().trim();
            if (TextUtils.isEmpty(newName)) {
                this.setText(savedText);
            } else {
                this.setText(newName);
                nameChangeListener.onNameChanged(newName);
            }
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        } else if (focused) {
            savedText = this.getText().toString();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                if (nameChangeListener != null) {
                    String newName = this.getText().toString().trim();
                    if (TextUtils.isEmpty(newName)) {
                        this.setText(savedText);
                    } else {
                        this.setText(newName);
                        nameChangeListener.onNameChanged(newName);
                    }
                    // clearFocus triggers onFocusChanged(false), which runs the same commit again
                    // on the already trimmed text, so the listener can receive the name a second
                    // time.
                    clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                    handled = true;
                    break;
                }
                // 未设置监听器时交给默认处理
            default:
                handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Passing null turns off both committing and restoring.
     */
    public void setNameChangeListener(NameChangeListener listener) {
        nameChangeListener = listener;
    }
}
