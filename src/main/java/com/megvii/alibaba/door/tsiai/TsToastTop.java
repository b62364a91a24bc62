/*
 * Shows a custom toast with a message at the top of the screen, replacing any toast this class
 * showed before. The background is blue by default, orange for style 2 and red for style 3, with
 * white text in every case; the text view is sized from dimension resources.
 */
package com.megvii.alibaba.door.tsiai;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.core.DoorApplication;

public class TsToastTop {
    public static void ts_toast(String MsgStr, int MsgStyle) {

        // Takes its context from the application instance, so callers need not pass an activity.
        Context context = DoorApplication.getInstance();
        // Cancelling the earlier toast keeps rapid calls from queueing behind one another.
        if(_toast != null){
            _toast.cancel();
        }

        View toastView = LayoutInflater.from(context).inflate(R.layout.layout_ts_messagebox, null);
        //显示文字的TextView
        TextView tv = toastView.findViewById(R.id.tv_toast_msg);
        //赋值
        tv.setText(MsgStr);
        tv.setBackgroundResource(R.drawable.shape_radius_blue);
        tv.setTextColor(Color.WHITE);

        if(MsgStyle == 2){
            tv.setBackgroundResource(R.drawable.shape_radius_orange);
            tv.setTextColor(Color.WHITE);
        }else if(MsgStyle == 3){
            tv.setBackgroundResource(R.drawable.shape_radius_red);
            tv.setTextColor(Color.WHITE);
        }

        View view = toastView.findViewById(R.id.tv_toast_msg);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.dimen_px480), context.getResources().getDimensionPixelOffset(R.dimen.dimen_px90));
        view.setLayoutParams(layoutParams);

        _toast = new Toast(context.getApplicationContext());
        // Top gravity with a 2-pixel vertical offset keeps the toast against the upper edge.
        _toast.setGravity(Gravity.TOP, 0, 2);
        _toast.setDuration(Toast.LENGTH_SHORT);
        _toast.setView(toastView);
        _toast.show();
    }

    public static Toast _toast;
}
