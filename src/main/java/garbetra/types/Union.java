/*
 * Record variant whose field lookup returns index 0 for any field name.
 */
package garbetra.types;

import garbetra.symbol.Symbol;

public class Union extends Record {

    @Override
    public int getFieldIndex(Symbol fieldname){
        return 0;
    }

}
