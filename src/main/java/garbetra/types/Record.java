/*
 * An ordered list of named field types with lookups by name. getField, hasField and getFieldIndex
 * all scan the list and compare Symbols with ==, so a repeated name finds its first field.
 */
package garbetra.types;

import garbetra.symbol.Symbol;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields in declaration order; Struct and Union extend it.
 */
public class Record extends Type {
    public static class RecordField {
        public Symbol name;
        public Type type;
        public RecordField(Symbol name, Type type){
            this.name = name;
            this.type = type;
        }
    }

    public List<RecordField> fields = new ArrayList<>();

    public Record(){
    }

    // with a first field
    public Record(Symbol name, Type type){
        // Same as the empty constructor followed by addField.
        addField(name, type);
    }

    public void addField(Symbol name, Type type){
        fields.add(new RecordField(name, type));
    }

    public boolean hasField(Symbol name){
        return getField(name) != null;
    }

    /**
     * The field's type, or null when there is no such field.
     */
    public Type getField(Symbol name){
        for (RecordField f : fields){
            if (f.name == name) return f.type;
        }
        return null;
    }

    /**
     * The field's position, or -1 when there is no such field.
     */
    public int getFieldIndex(Symbol fieldname){
        for (int i = 0; i < fields.size(); i++){
            // For fields x, y, z, getFieldIndex(y) is 1.
            if (fields.get(i).name == fieldname) return i;
        }
        return -1;
    }

    public List<Type> getFieldsType(){
        // A new list on each call, so changing it leaves fields alone, though the Type objects are
        // shared.
        List<Type> result = new ArrayList<>();
        for (RecordField f : fields){
            result.add(f.type);
        }
        return result;
    }
}
