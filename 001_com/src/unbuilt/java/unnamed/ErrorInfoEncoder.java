/*
 * Writes an error record into the given encoder context as three named fields: name, code and
 * address. The record is read through a cast to ErrorDetails. Only address goes through
 * addNullable, so it is the one field that may be absent.
 */
package unnamed;

import java.io.IOException;

public final class ErrorInfoEncoder implements Encoder2 {

    public static final ErrorInfoEncoder instance = new ErrorInfoEncoder();
    public static final FieldDescriptor nameDescriptor = FieldDescriptor.of("name");
    public static final FieldDescriptor codeDescriptor = FieldDescriptor.of("code");
    public static final FieldDescriptor addressDescriptor = FieldDescriptor.of("address");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both arguments are cast unchecked, so passing any other types throws ClassCastException.
        ErrorInfo errorInfo = (ErrorInfo) obj;
        ObjectEncoderContext ObjectEncoder = (ObjectEncoderContext) obj2;
        ObjectEncoder.add(nameDescriptor, ((ErrorDetails) errorInfo).name);
        ErrorDetails errorDetails = (ErrorDetails) errorInfo;
        ObjectEncoder.add(codeDescriptor, errorDetails.code);
        ObjectEncoder.addNullable(addressDescriptor, errorDetails.address);
    }
}
