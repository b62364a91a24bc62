package com.quanetia.android.biometric.module.idcard.meta;

/**
 * Foreigner's permanent residence card read by readCard; the data is laid out as in IDCardInfo,
 * but the 256-byte text is: English name 120, gender 2, card number 30, nationality 6, Chinese
 * name 30, valid from 16, valid to 16, birthday 16, version 4, authority code 8, card type 2
 * ("I"), reserved 6.
 */
public class IDPRPCardInfo {

    public String englishName;
    public String gender;
    public String cardNumber;
    public String nationality;
    public String chineseName;
    public String validStart;
    public String validEnd;
    public String birthday;
    public String version;
    public String authorityCode;
    public byte[] photo;
    public byte[] fingerprint;

    /**
     * 0 = no card data, 1 = ID card, 2 = foreigner's residence card.
     */
    public static int CheckType(byte[] buf, int len) {
        return type(IDCardInfo.sections(buf, len, false));
    }

    public static int CheckTypeEx(byte[] buf, int len) {
        return type(IDCardInfo.sections(buf, len, true));
    }

    private static int type(byte[][] s) {
        if (s == null || s[0].length < 256) {
            return 0;
        }
        return s[0][248] == 'I' ? 2 : 1;
    }

    public boolean unPacket(byte[] buf, int len) {
        return unPack(IDCardInfo.sections(buf, len, false));
    }

    public boolean unPacketExt(byte[] buf, int len) {
        return unPack(IDCardInfo.sections(buf, len, true));
    }

    private boolean unPack(byte[][] s) {
        if (s == null) {
            return false;
        }
        byte[] t = s[0];
        englishName = IDCardInfo.text(t, 0, 120);
        gender = IDCardInfo.text(t, 120, 2);
        cardNumber = IDCardInfo.text(t, 122, 30);
        nationality = IDCardInfo.text(t, 152, 6);
        chineseName = IDCardInfo.text(t, 158, 30);
        validStart = IDCardInfo.text(t, 188, 16);
        validEnd = IDCardInfo.text(t, 204, 16);
        birthday = IDCardInfo.text(t, 220, 16);
        version = IDCardInfo.text(t, 236, 4);
        authorityCode = IDCardInfo.text(t, 240, 8);
        photo = s[1];
        fingerprint = s[2];
        return true;
    }
}
