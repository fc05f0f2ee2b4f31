/*
 * Integrity API failure carried as an ApiException, whose Status holds the error code and a
 * readable message.
 */
package unnamed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Locale;

public final class IntegrityException extends ApiException {
    public final Throwable cause;

    public IntegrityException(int i, Throwable th) {
        // The message is built before the zero check because super must run first. A code of 0 is
        // then reported through ErrorReporter.raise.
        super(new Status(i, buildMessage(i)));
        if (i == 0) {
            ErrorReporter.raise("ErrorCode should not be 0.");
            throw null;
        }
        // The cause is kept in this class's own field, and getCause returns it.
        this.cause = th;
    }

    private static String buildMessage(int i) {
        Locale locale = Locale.ROOT;
        HashMap map = IntegrityErrorCodes.MESSAGES;
        Integer code = Integer.valueOf(i);
        // The description and a reference link built from the code's name are added only when both
        // MESSAGES and NAMES contain the code. Otherwise the text is empty, giving for example
        // "Integrity API error (-100): .".
        String errorMessage = map.containsKey(code) && IntegrityErrorCodes.NAMES.containsKey(code) ? ((String) map.get(code)) + " (https://developer.android.com/google/play/integrity/reference/com/google/android/play/core/integrity/model/IntegrityErrorCode.html#" + ((String) IntegrityErrorCodes.NAMES.get(code)) + ")" : "";
        StringBuilder sb = new StringBuilder();
        sb.append("Integrity API error (");
        sb.append(i);
        sb.append("): ");
        sb.append(errorMessage);
        sb.append(".");
        return sb.toString();
    }

    @Override
    public final synchronized Throwable getCause() {
        return this.cause;
    }
}
