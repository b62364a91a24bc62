/*
 * Sends a 26-bit frame over two GPIO lines: a leading parity bit, then 24 data bits, then a
 * trailing parity bit. Both lines rest at 1. Each bit is a low pulse on DATA1PATH for a 1, or on
 * DATA0PATH otherwise, with PUSLE_DELAY milliseconds after each bit. nData must hold at least 24
 * values, and they are printed twice before sending.
 */
package test.rongyan.com.library;

public class Wiegend26 {
    /*****************************
     * Wiegend26数据定义
     * @param nData 24 data bits
     * @param nPUSLE_DELAY delay between bits in ms
     * @param nPUSLE_WIDTH pulse width
     */
     public static void dataWiegend26(int[] nData, int nPUSLE_DELAY, int nPUSLE_WIDTH) {
         int[] data = nData;
         int PUSLE_WIDTH = nPUSLE_WIDTH;
         int PUSLE_DELAY = nPUSLE_DELAY;

         System.out.print("read data...\n");
         for (int f = 0; f < 24; f++) {
             System.out.print(data[f]);
             // Adds a space after every fourth bit, so the output reads in groups of four, such as
             // "1010 0110".
             if (f > 0 && ((f + 1) % 4) == 0)
                 System.out.print(" ");
         }


         System.out.print("\nsend data...\n");
         for (int f = 0; f < 24; f++) {
             System.out.print(data[f]);
             if (f > 0 && ((f + 1) % 4) == 0)
                 System.out.print(" ");
         }

         int even=0;
         int k=0;
         // Counts the zeros in bits 0 to 11; even becomes 1 when that count is odd, e.g. 5 zeros
         // give even = 1.
         for(int f = 0; f < 12; f++) {
             if (data[f] == 0) {
                 k += 1;
             }
         }
         System.out.println("\neven num " + k);
         if((k % 2)==1){
             even = 1;
         } else {
             even = 0;
         }
         System.out.println("even="+even);

         int odd=0;
         int w=0;
         // Counts the ones in bits 12 to 23; odd becomes 1 when that count is odd, e.g. 7 ones
         // give odd = 1.
         for(int f = 12;  f < 24; f++){
             if ( data[f] == 1) {
                 w += 1;
             }
         }
         System.out.println("odd num " + w);
         if((w % 2)==0){
             odd = 0;
         }else{
             odd = 1;
         }
         System.out.println("odd=" + odd);
         //write gpio235 data0 high
         //write gpio238 data1 high
         ReadWriteFile.writeSysFileValue(TestUtils.DATA0PATH, "1");
         ReadWriteFile.writeSysFileValue(TestUtils.DATA1PATH, "1");
         ReadWriteFile.mSleepMS(PUSLE_DELAY);
         if (even == 1) {
             //write gpio 235 high ,gpio238 low
             ReadWriteFile.writeSysFileValue(TestUtils.DATA1PATH, "0");
             // The pulse width comes from mSleepPW, which prints 100 * PUSLE_WIDTH blank lines, so
             // it is not measured in milliseconds.
             ReadWriteFile.mSleepPW(PUSLE_WIDTH);
             ReadWriteFile.writeSysFileValue(TestUtils.DATA1PATH, "1");
         } else {
             //write gpio 235 low ,gpio238 high
             ReadWriteFile.writeSysFileValue(TestUtils.DATA0PATH, "0");
             ReadWriteFile.mSleepPW(PUSLE_WIDTH);
             ReadWriteFile.writeSysFileValue(TestUtils.DATA0PATH, "1");
         }
         ReadWriteFile.mSleepMS(PUSLE_DELAY);

         for (int f = 0; f < 24; f++) {
             //write gpio235 data0 high
             //write gpio238 data1 high
             ReadWriteFile.writeSysFileValue(TestUtils.DATA0PATH, "1");
             ReadWriteFile.writeSysFileValue(TestUtils.DATA1PATH, "1");
             // Any value other than 1 is sent as a DATA0 pulse.
             if (data[f] == 1) {
                 //write gpio 235 high ,gpio238 low
                 ReadWriteFile.writeSysFileValue(TestUtils.DATA1PATH, "0");
                 ReadWriteFile.mSleepPW(PUSLE_WIDTH);
                 ReadWriteFile.writeSysFileValue(TestUtils.DATA1PATH, "1");
             } else {
                 //write gpio 235 low ,gpio238 high
                 ReadWriteFile.writeSysFileValue(TestUtils.DATA0PATH, "0");
                 ReadWriteFile.mSleepPW(PUSLE_WIDTH);
                 ReadWriteFile.writeSysFileValue(TestUtils.DATA0PATH, "1");
             }
             ReadWriteFile.mSleepMS(PUSLE_DELAY);
         }

         ReadWriteFile.writeSysFileValue(TestUtils.DATA0PATH, "1");
         ReadWriteFile.writeSysFileValue(TestUtils.DATA1PATH, "1");
         // The mapping here is the reverse of the leading bit's: odd == 0 pulses DATA1, and odd ==
         // 1 pulses DATA0.
         if (odd == 0) {
             //write gpio 235 high ,gpio238 low
             ReadWriteFile.writeSysFileValue(TestUtils.DATA1PATH, "0");
             ReadWriteFile.mSleepPW(PUSLE_WIDTH);
             ReadWriteFile.writeSysFileValue(TestUtils.DATA1PATH, "1");
         } else {
             //write gpio 235 low ,gpio238 high
             ReadWriteFile.writeSysFileValue(TestUtils.DATA0PATH, "0");
             ReadWriteFile.mSleepPW(PUSLE_WIDTH);
             ReadWriteFile.writeSysFileValue(TestUtils.DATA0PATH, "1");
         }
         // The final gap leaves both lines high when the frame ends.
         ReadWriteFile.mSleepMS(PUSLE_DELAY);
     }
}
