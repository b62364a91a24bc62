/*
 * Shows a short-lived dialog with a title, message and photo near the top of the screen, colouring
 * the title and a banner layout by Style, and closes it after 1.5 seconds. Static fields hold the
 * current dialog and its timer, so each call dismisses the previous dialog and cancels its timer
 * before showing the new one.
 */
package com.megvii.alibaba.door.tsiai;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.megvii.alibaba.R;

import java.util.Timer;
import java.util.TimerTask;

public class TsDialogJKM {
    public static void showMsgDialog(Context context, String title, String msg, Bitmap mBitmap, int Style)
    {
        LayoutInflater inflater =  LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_ts_jkmdialog, null);

        tv_msg_2 = (TextView) v.findViewById(R.id.tv_msg_2);
        tv_msg_2.setText(msg);

        // Cancelling matters because the old timer's task dismisses the static dialog, which after
        // this call would be the new one.
        if(ProgressDialog != null){
            ProgressDialog.dismiss();
            if(t_Close != null){
                t_Close.cancel();
            }
        }

        tv_msg_1 = (TextView) v.findViewById(R.id.tv_msg_1);
        tv_msg_1.setText(title);
        layout_jkm = (LinearLayout) v.findViewById(R.id.layout_jkm);
        // Styles 1, 2 and 3 apply green, amber and red to both the title text and layout_jkm; any
        // other value keeps the colours from the layout file.
        if(Style==1){
            tv_msg_1.setTextColor(Color.parseColor("#3b7b3e"));
            layout_jkm.setBackgroundColor(Color.parseColor("#3b7b3e"));
        }else if(Style==2){
            tv_msg_1.setTextColor(Color.parseColor("#e5a20d"));
            layout_jkm.setBackgroundColor(Color.parseColor("#e5a20d"));
        }else if(Style==3){
            tv_msg_1.setTextColor(Color.parseColor("#f14020"));
            layout_jkm.setBackgroundColor(Color.parseColor("#f14020"));
        }

        ImageView ivPhoto = (ImageView) v.findViewById(R.id.iv_toast_img);
        ivPhoto.setImageBitmap(mBitmap);

        ProgressDialog = new Dialog(context, R.style.TsMessageDialog_style);
        ProgressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        ProgressDialog.setCanceledOnTouchOutside(true);// 设置在点击Dialog外是否取消Dialog进度条
        ProgressDialog.setContentView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Window window = ProgressDialog.getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.TsMessageDialog_style);  //添加动画
        window.setDimAmount((float)0);  //设置背景变暗程度


        WindowManager.LayoutParams lp = window.getAttributes();
        // With top gravity, y = 200 moves the window 200 pixels down from the top edge; width and
        // height keep the window defaults.
        lp.y = 200;
        window.setAttributes(lp);

        ProgressDialog.show();

        // After 1500 ms the task dismisses the dialog held in the static field at that moment.
        t_Close = new Timer();
        t_Close.schedule(new TimerTask() {
            @Override
            public void run() {
                ProgressDialog.dismiss();
            }
        }, 1500); //时间单位为毫秒


    }

    private static Timer t_Close;
    private static Dialog ProgressDialog;
    private static TextView tv_msg_1, tv_msg_2;
    private static LinearLayout layout_jkm;
}
