/*
 * Wraps one library data type under a name; values are read from and written to a map under that
 * name, falling back to an empty string or zero for text and decimal types when the map has no
 * entry.
 */
package net.sf.elvavex.as400.struct;

import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400ZonedDecimal;
import com.ibm.as400.access.FieldDescription;

import java.math.BigDecimal;
import java.util.Map;

import net.sf.elvavex.as400.routine.AS400Utils;

public class SimpleDataType extends AbstractDataType {

    private final AS400DataType type;

    public SimpleDataType(String name, AS400DataType type) {
        super(name);
        this.type = type;
    }

    @Override
    public AS400DataType toAS400DataType() {
        return type;
    }

    @Override
    public FieldDescription toFieldDescription() {
        return AS400Utils.typeToDescription(type, name);
    }

    @Override
    public Object getDataValue(Map<String, ?> ref) {
        // A missing or null entry falls back to getDefaultDataValue, which throws for anything but
        // text, packed or zoned, such as an absent BIN4 field.
        Object dataValue = ref.get(name);
        if (null == dataValue) {
            return getDefaultDataValue(type);
        }
        return dataValue;
    }

    @Override
    public int decode(byte[] data, Map<String, Object> ref, int offset) {
        // Reads one value at offset; a 4-byte type at offset 6 returns 10, where the next member
        // starts.
        Object dataValue = type.toObject(data, offset);
        ref.put(name, dataValue);
        return offset + type.getByteLength();
    }

    @Override
    public <TData> TData decode(byte[] data, Class<TData> clazz) throws Exception {
        // clazz.cast throws ClassCastException when the decoded value differs, e.g. asking Integer
        // from a packed field that decodes to BigDecimal.
        Map<?, ?> ref = decode(data);
        Object value = ref.get(name);
        return clazz.cast(value);
    }

    public static Object getDefaultDataValue(AS400DataType type) {
        if (null == type) {
            throw new NullPointerException("type");
        }
        if (type instanceof AS400Text) {
            return "";
        }
        if (!(type instanceof AS400PackedDecimal) && !(type instanceof AS400ZonedDecimal)) {
            throw new IllegalArgumentException("Unhandled AS400DataType: " + type.getClass());
        }
        // Both decimal kinds default to zero.
        return BigDecimal.ZERO;
    }
}
