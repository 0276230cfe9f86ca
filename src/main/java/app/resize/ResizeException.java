package app.resize;

/**
 * Base exception for resize validation failures.
 */
public abstract class ResizeException extends Exception {
        /**
         * Checked, and its message becomes the text passed to onValidationFailure.
         */
        public ResizeException(String message) {
                super(message);
        }
}
