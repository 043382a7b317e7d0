/*
 * Field holding a FileUpload value. Every constructor marks it editable and tags it with the
 * FileUpload special component type.
 */
package net.sf.elvono.components.primitives.editable;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.laf.primitives.FileUpload;
import net.sourceforge.renrorex.model.Identifier;

public class WFileUpload extends WModelField<FileUpload> {

    private static final long serialVersionUID = 1L;

    public WFileUpload(Identifier name) {
        super(name, FileUpload.class);
        setEditable(true);
        addSpecialComponentType(WComponent.SpecialComponentTypes.FileUpload);
    }

    public WFileUpload(String name) {
        super(name, FileUpload.class);
        setEditable(true);
        addSpecialComponentType(WComponent.SpecialComponentTypes.FileUpload);
    }

    public WFileUpload(Identifier name, FileUpload value) {
        // Delegates to the one-argument constructor, which already sets editable and adds the
        // FileUpload type, so the type is added a second time below; how duplicates are handled
        // depends on addSpecialComponentType.
        this(name);
        setValue(value);
        addSpecialComponentType(WComponent.SpecialComponentTypes.FileUpload);
    }

    public WFileUpload(String name, FileUpload value) {
        this(name);
        setValue(value);
        addSpecialComponentType(WComponent.SpecialComponentTypes.FileUpload);
    }
}
