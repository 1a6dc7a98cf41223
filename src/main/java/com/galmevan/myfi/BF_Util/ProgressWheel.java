package com.galmevan.myfi.BF_Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 서비스 상태가 바뀌는 동안 보여주는 돌아가는 휠
 * <p>
 * The framework's indeterminate ProgressBar draws and turns the wheel.
 */
public class ProgressWheel extends ProgressBar {

    /**
     * Layout inflation calls this two-argument constructor; no other constructor is declared.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
