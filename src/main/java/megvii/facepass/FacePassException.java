/*
 * Checked exception for FacePass errors, built from a message, a cause, or both through the
 * matching Exception constructors.
 */
package megvii.facepass;

/**
 * FacePass provider 抛出的异常
 * 
 */
public class FacePassException extends Exception {
	
    public FacePassException(String message) {
        super(message);
    }
    
    public FacePassException(Throwable throwable) {
        super(throwable);
    }
    
    public FacePassException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
