/*
 * Static helpers around the com.ibm.as400.access classes: they switch the library's global tracing
 * on and off, flatten message arrays into their text, and map a data type either to a short
 * readable label or to a record-format field description. Both type mappers dispatch on
 * getInstanceType() and then cast to the matching concrete class, so each case relies on the code
 * agreeing with the object's real class. typeToString recurses into array element types, while
 * typeToDescription hands arrays whole to ArrayFieldDescription.
 */
package net.sf.elvavex.as400.routine;

import com.ibm.as400.access.AS400Array;
import com.ibm.as400.access.AS400Bin2;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Bin8;
import com.ibm.as400.access.AS400ByteArray;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Float4;
import com.ibm.as400.access.AS400Float8;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400UnsignedBin2;
import com.ibm.as400.access.AS400UnsignedBin4;
import com.ibm.as400.access.AS400ZonedDecimal;
import com.ibm.as400.access.ArrayFieldDescription;
import com.ibm.as400.access.BinaryFieldDescription;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.FloatFieldDescription;
import com.ibm.as400.access.HexFieldDescription;
import com.ibm.as400.access.PackedDecimalFieldDescription;
import com.ibm.as400.access.Trace;
import com.ibm.as400.access.ZonedDecimalFieldDescription;

public class AS400Utils {
    
    /**
     * Turns on the master trace switch first and then every trace category; these are static
     * settings of Trace, so they apply to the whole JVM rather than one connection.
     */
    public static void activateTrace() {
        Trace.setTraceOn(true);
        Trace.setTraceAllOn(true);
    }

    /**
     * Undoes activateTrace in reverse order: all categories off first, then the master switch.
     */
    public static void deactivateTrace() {
        Trace.setTraceAllOn(false);
        Trace.setTraceOn(false);
    }

    public static String[] messageToString(AS400Message[] messages) {
        // A null array yields an empty array rather than null, so callers can loop over the result
        // without a check.
        if (null == messages) {
            return new String[0];
        }
        int l = messages.length;
        String[] res = new String[l];
        // One entry per message in the same order, keeping only getText().
        for (int i = 0; i < l; ++i) {
            AS400Message message = messages[i];
            res[i] = message.getText();
        }
        return res;
    }

    // Switch values are the instance type codes returned by AS400DataType.getInstanceType()
    public static String typeToString(AS400DataType type) {
        // Null is rendered as the text "null" instead of throwing, so the result can be
        // concatenated straight into diagnostic lines.
        if (null == type) {
            return "null";
        }
        switch (type.getInstanceType()) {
            case AS400DataType.TYPE_ARRAY:
                // Arrays recurse into their element type; for example an array of 10 BIN4 elements
                // renders as ARRAY(BIN4)[10].
                return "ARRAY(" + typeToString(((AS400Array) type).getType()) + ")[" + ((AS400Array) type).getNumberOfElements() + "]";

            case AS400DataType.TYPE_BIN2:
                return "BIN2";

            case AS400DataType.TYPE_BIN4:
                return "BIN4";

            case AS400DataType.TYPE_BIN8:
                return "BIN8";

            case AS400DataType.TYPE_BYTE_ARRAY:
                return "BYTE[" + ((AS400ByteArray) type).getByteLength() + "]";

            case AS400DataType.TYPE_FLOAT4:
                return "FLOAT4";

            case AS400DataType.TYPE_FLOAT8:
                return "FLOAT8";

            case AS400DataType.TYPE_PACKED:
                // Digits come first, then decimal positions: a 7-digit type with 2 decimals gives
                // PACKED(7,2), and ZONED below follows the same shape.
                return "PACKED(" + ((AS400PackedDecimal) type).getNumberOfDigits() + "," + ((AS400PackedDecimal) type).getNumberOfDecimalPositions() + ")";

            case AS400DataType.TYPE_STRUCTURE:
                // Structures show only as STRUCT, without their member types.
                return "STRUCT";

            case AS400DataType.TYPE_TEXT:
                // Length is not shown, so text types of different lengths print identically.
                return "TEXT";

            case AS400DataType.TYPE_UBIN2:
                return "UBIN2";

            case AS400DataType.TYPE_UBIN4:
                return "UBIN4";

            case AS400DataType.TYPE_ZONED:
                return "ZONED(" + ((AS400ZonedDecimal) type).getNumberOfDigits() + "," + ((AS400ZonedDecimal) type).getNumberOfDecimalPositions() + ")";
        }
        // Any instance type code not listed above yields an empty string.
        return "";
    }

    /**
     * A null type is not checked here and surfaces as a NullPointerException from
     * getInstanceType().
     */
    public static FieldDescription typeToDescription(AS400DataType type, String name) {
        switch (type.getInstanceType()) {
            case AS400DataType.TYPE_ARRAY:
                return new ArrayFieldDescription((AS400Array) type, name);

            case AS400DataType.TYPE_BIN2:
                // Signed and unsigned binary types all map to BinaryFieldDescription; the cast
                // picks the matching constructor overload.
                return new BinaryFieldDescription((AS400Bin2) type, name);

            case AS400DataType.TYPE_BIN4:
                return new BinaryFieldDescription((AS400Bin4) type, name);

            case AS400DataType.TYPE_BIN8:
                return new BinaryFieldDescription((AS400Bin8) type, name);

            case AS400DataType.TYPE_BYTE_ARRAY:
                // Raw byte arrays become hex fields.
                return new HexFieldDescription((AS400ByteArray) type, name);

            case AS400DataType.TYPE_FLOAT4:
                return new FloatFieldDescription((AS400Float4) type, name);

            case AS400DataType.TYPE_FLOAT8:
                return new FloatFieldDescription((AS400Float8) type, name);

            case AS400DataType.TYPE_PACKED:
                return new PackedDecimalFieldDescription((AS400PackedDecimal) type, name);

            case AS400DataType.TYPE_STRUCTURE:
                // A structure has no single-field equivalent here and is rejected;
                // CompositeDataType builds its own StructFieldDescription instead.
                throw new IllegalArgumentException("Unsupported type");

            case AS400DataType.TYPE_TEXT:
                return new CharacterFieldDescription((AS400Text) type, name);

            case AS400DataType.TYPE_UBIN2:
                return new BinaryFieldDescription((AS400UnsignedBin2) type, name);

            case AS400DataType.TYPE_UBIN4:
                return new BinaryFieldDescription((AS400UnsignedBin4) type, name);

            case AS400DataType.TYPE_ZONED:
                return new ZonedDecimalFieldDescription((AS400ZonedDecimal) type, name);
        }
        // Reached only for an instance type code not covered by the switch.
        throw new IllegalArgumentException("Invalid type");
    }
}
