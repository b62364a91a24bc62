/*
 * Shows a short-lived, horizontally centred dialog with a title, message and photo that closes
 * after 1.5 seconds. It keeps one dialog and its timer in static fields and dismisses the previous
 * dialog before showing a new one.
 */
package com.megvii.alibaba.door.tsiai;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.megvii.alibaba.R;

import java.util.Timer;
import java.util.TimerTask;

public class TsDialogUtils {
    public static void showMsgDialog(Context context, String title, String msg, Bitmap mBitmap)
    {
        LayoutInflater inflater =  LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_ts_messagedialog, null);

        tipTextView = (TextView) v.findViewById(R.id.tv_toast_msg);
        tipTextView.setText(msg);

        // The previous timer is cancelled so its pending task cannot dismiss the dialog created
        // below.
        if(ProgressDialog != null){
            ProgressDialog.dismiss();
            if(t_Close != null){
                t_Close.cancel();
            }
        }

       tv_title = (TextView) v.findViewById(R.id.tv_title);
       tv_title.setText(title);

        ImageView ivPhoto = (ImageView) v.findViewById(R.id.iv_toast_img);
        ivPhoto.setImageBitmap(mBitmap);

        ProgressDialog = new Dialog(context, R.style.TsMessageDialog_style);
        ProgressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        ProgressDialog.setCanceledOnTouchOutside(true);// 设置在点击Dialog外是否取消Dialog进度条
        ProgressDialog.setContentView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Window window = ProgressDialog.getWindow();
        // Only horizontal centring is set; no vertical offset is applied.
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.TsMessageDialog_style);  //添加动画
        window.setDimAmount((float)0);  //设置背景变暗程度

        ProgressDialog.show();

        // The final local lets the task cancel its own timer after it fires, ending that timer's
        // thread, while t_Close holds the same timer so a later call can cancel it before it
        // fires.
        final Timer timer = new Timer();
        t_Close = timer;
        t_Close.schedule(new TimerTask() {
            @Override
            public void run() {
                ProgressDialog.dismiss();
                timer.cancel();
            }
        }, 1500); //时间单位为毫秒


    }

    private static Timer t_Close;
    private static Dialog ProgressDialog;
    private static TextView tipTextView, tv_title;

}
