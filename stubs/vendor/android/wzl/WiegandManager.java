// Stand-in for the board firmware's android.wzl.WiegandManager ("wiegand_service" system service):
// keeps every frame it is asked to send, as {value, bits}, instead of driving the Wiegand lines.
package android.wzl;

import java.util.ArrayList;
import java.util.List;

public class WiegandManager {

    private final List<long[]> mSent = new ArrayList<>();

    public synchronized int setValue(int value, int bits) {
        mSent.add(new long[]{value, bits});
        return 0;
    }

    public synchronized int setValueLong(long value, int bits) {
        mSent.add(new long[]{value, bits});
        return 0;
    }

    /** The frames sent so far, oldest first. */
    public synchronized List<long[]> getSent() {
        return new ArrayList<>(mSent);
    }
}
