/*
 * Plain data holder for one recognition event: its type code plus whichever person, photo, card,
 * code and temperature fields the producer fills in.
 */
package com.megvii.alibaba.door.tsiai;

import android.graphics.Bitmap;

import com.megvii.alibaba.door.data.bean.PersonBean;

public class TsDataModel {
    public static class UserRecognEvent {
        public int EventType; //事件类型
        /**
         * Maps types 1 to 4 to Chinese labels for face, ID card, IC card and QR code recognition;
         * any other value comes back as its decimal string, e.g. 7 gives "7".
         */
        public String Get_EventTypeCN()  //获取事件类型描述
        {
            if (EventType == 1) {
                return "人脸识别";
            } else if (EventType == 2) {
                return "身份证识别";
            } else if (EventType == 3) {
                return "IC卡识别";
            } else if (EventType == 4) {
                return "二维码识别";
            } else {
                return String.valueOf(EventType);
            }
        }

        public String PersonName;  //用户姓名
        public PersonBean personBean; //人员信息
        public Bitmap bmpPersonPhoto;  //人员照片
        public String IDCardNum;  //身份证号码
        public String ICCardNum;  //IC卡号码
        public String BarCodeNum; //二维码号码
        public String Temperature;//体温

    }
}
