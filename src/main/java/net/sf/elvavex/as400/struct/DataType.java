/*
 * Contract shared by simple and composite structure descriptions: mapping to the library's data
 * type and field description, value lookup from a name-keyed map, byte encoding, and decoding into
 * a map, from an offset, or into a typed object.
 */
package net.sf.elvavex.as400.struct;

import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.ProgramParameter;

import java.util.Map;

public interface DataType {

    String getName();

    AS400DataType toAS400DataType();

    FieldDescription toFieldDescription();

    Object getDataValue(Map<String, ?> ref);

    byte[] encode(Map<String, ?> ref);

    /**
     * In both implementations here, fills ref from offset and returns the offset just past the
     * bytes consumed.
     */
    int decode(byte[] data, Map<String, Object> ref, int offset);

    Map<String, ?> decode(byte[] data);

    <TData> TData decode(byte[] data, Class<TData> clazz) throws Exception;

    ProgramParameter toParameter(Map<String, ?> ref, boolean input, boolean output, int outputLength);
}
