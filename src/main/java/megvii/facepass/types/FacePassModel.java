/*
 * Holds a model's raw bytes, loaded in one piece from an app asset.
 */
package megvii.facepass.types;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FacePassModel {
    public byte[] data;//模型数据，资源不存在时为null

    public FacePassModel(byte[] data) {
        this.data = data;
    }

    /**
     * Reads the whole asset; a missing or unreadable asset gives a model without data.
     */
    public static FacePassModel initModel(AssetManager assetManager, String assetName) {
        // Try-with-resources closes the asset stream whether the read succeeds or fails.
        try (InputStream in = assetManager.open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The loop reads in 8 KB chunks until read returns -1; a 20000-byte asset takes reads
            // of 8192, 8192 and 3616 bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new FacePassModel(out.toByteArray());
        } catch (IOException e) {
            // Only IOException is caught, which covers an asset that cannot be opened.
            return new FacePassModel(null);
        }
    }
}
