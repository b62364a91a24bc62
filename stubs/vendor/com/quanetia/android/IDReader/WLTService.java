// Stand-in for the Quanetia IDReader SDK's WLTService (vendor jar, absent here). The real WLT photo decoder
// is proprietary: this one treats its input as already-decoded BGR pixels of the 102x126 ID photo and
// copies them (up to imgLength bytes; the rest stays 0).
package com.quanetia.android.IDReader;

public class WLTService {

    public static final int WIDTH = 102;
    public static final int HEIGHT = 126;
    public static int imgLength = WIDTH * HEIGHT * 3;

    /** Returns 1 when out received a photo, 0 otherwise. */
    public static int wlt2Bmp(byte[] wlt, byte[] out) {
        if (wlt == null || out == null || wlt.length == 0) {
            return 0;
        }
        System.arraycopy(wlt, 0, out, 0, Math.min(Math.min(wlt.length, out.length), imgLength));
        return 1;
    }
}
