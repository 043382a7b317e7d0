/*
 * Base for named structure descriptions: it stores the name and builds encode, whole-buffer decode
 * and ProgramParameter creation on toAS400DataType, getDataValue and offset-based decode supplied
 * by subclasses.
 */
package net.sf.elvavex.as400.struct;

import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.ProgramParameter;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractDataType implements DataType {

    protected final String name;

    public AbstractDataType(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public byte[] encode(Map<String, ?> ref) {
        AS400DataType dataType = toAS400DataType();
        Object dataValue = getDataValue(ref);
        // The converter's toBytes receives whatever getDataValue returns, so the map must hold
        // values of the kinds that converter accepts.
        return dataType.toBytes(dataValue);
    }

    @Override
    public Map<String, ?> decode(byte[] data) {
        Map<String, Object> ref = new LinkedHashMap<>();
        int offset = 0;
        // Decoding starts at offset 0; the returned end offset is discarded, so trailing bytes are
        // ignored.
        decode(data, ref, offset);
        return ref;
    }

    @Override
    public ProgramParameter toParameter(Map<String, ?> ref, boolean input, boolean output, int outputLength) {
        byte[] inputData = null;
        if (input) {
            inputData = encode(ref);

        }
        // Input and output gives data plus outputLength, input only gives just data, output only
        // gives an empty buffer of outputLength, neither gives a bare parameter; outputLength
        // matters only when output is true.
        return (input ? (output ? new ProgramParameter(inputData, outputLength) : new ProgramParameter(inputData)) : (output ? new ProgramParameter(outputLength) : new ProgramParameter()));
    }
}
