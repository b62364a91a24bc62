package test.rongyan.com.library;

public class Wiegend34 {
    /**
     * Sends 34 pulses: a lead bit from dataList[0..15], the 32 data bits, then an end bit from
     * dataList[16..31]. dataList needs at least 32 entries, or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void dataWiegend34(int[] dataList,int pwj1,int pwj2) {
        // check data
        int even = 1;
        int odd = 0;

        int one_num = 0;

        String strValue0 = "0";
        String strValue1 = "1";

        for (int i = 0; i < 32; i++) {
            int temp = i + 1;
            System.out.print(dataList[i]);
            // Because temp is i+1, a space follows every fourth value, such as after indices 3, 7
            // and 11.
            if ((i > 0) && (temp % 4 == 0)) {
                System.out.print(" ");
            }
        }

        // even
        for (int i = 0; i < 16; i++) {
            // A value other than 1 is not counted here or in the second loop, and is sent as a 0
            // below.
            if (dataList[i] == 1) {
                one_num = one_num + 1;
            }
        }

        System.out.println("\neven num " + one_num);
        // even becomes 1 when the first half holds an odd number of ones: 3 ones give even=1, and
        // 4 ones give 0.
        if ((one_num % 2) == 1) {
            even = 1;
        } else {
            even = 0;
        }
        System.out.println("even=" + even);

        one_num = 0;

        // odd
        for (int i = 16; i < 32; i++) {
            if (dataList[i] == 1) {
                one_num = one_num + 1;
            }
        }

        System.out.println("odd num " + one_num);
        if ((one_num % 2) == 1) {
            odd = 1;
        } else {
            odd = 0;
        }
        System.out.println("odd=" + odd);

        // Each bit is a low pulse on one line while the other line stays high; a pulse on
        // strFilePath2 sends a 1 and a pulse on strFilePath1 sends a 0.
        String strFilePath1 = "/sys/class/gpio/gpio235/value";
        String strFilePath2 = "/sys/class/gpio/gpio238/value";

        // init level
        ReadWriteFile.writeSysFileValue(strFilePath1, strValue1);
        ReadWriteFile.writeSysFileValue(strFilePath2, strValue1);

        // pwj1 is the wait after each pulse, and pwj2 is how long the line is held low.
        ReadWriteFile.mSleepMS(pwj1);

        // Lead Code even
        if (even == 1) {
            ReadWriteFile.writeSysFileValue(strFilePath2, strValue0);
            ReadWriteFile.mSleepPW(pwj2);
            ReadWriteFile.writeSysFileValue(strFilePath2, strValue1);

        } else {
            ReadWriteFile.writeSysFileValue(strFilePath1, strValue0);
            ReadWriteFile.mSleepPW(pwj2);
            ReadWriteFile.writeSysFileValue(strFilePath1, strValue1);
        }
        ReadWriteFile.mSleepMS(pwj1);

        int temp = 0;
        for (int i = 0; i < 32; i++) {
            // init level
            ReadWriteFile.writeSysFileValue(strFilePath1, strValue1);
            ReadWriteFile.writeSysFileValue(strFilePath2, strValue1);
            // check data is 0 or 1
            temp = dataList[i];

            if (temp == 1) {
                ReadWriteFile.writeSysFileValue(strFilePath2, strValue0);
                ReadWriteFile.mSleepPW(pwj2);
                ReadWriteFile.writeSysFileValue(strFilePath2, strValue1);
            } else {
                ReadWriteFile.writeSysFileValue(strFilePath1, strValue0);
                ReadWriteFile.mSleepPW(pwj2);
                ReadWriteFile.writeSysFileValue(strFilePath1, strValue1);
            }
            ReadWriteFile.mSleepMS(pwj1);
        }

        // init level
        ReadWriteFile.writeSysFileValue(strFilePath1, strValue1);
        ReadWriteFile.writeSysFileValue(strFilePath2, strValue1);
        // End Code odd
        if (odd == 0) {
            ReadWriteFile.writeSysFileValue(strFilePath2, strValue0);
            ReadWriteFile.mSleepPW(pwj2);
            ReadWriteFile.writeSysFileValue(strFilePath2, strValue1);
        } else {
            ReadWriteFile.writeSysFileValue(strFilePath1, strValue0);
            ReadWriteFile.mSleepPW(pwj2);
            ReadWriteFile.writeSysFileValue(strFilePath1, strValue1);
        }
        ReadWriteFile.mSleepMS(pwj1);
    }
}
