package garbetra.regalloc;

import garbetra.translate.Temp;

public class RegAlloc {
    /**
     * The default maps every temp to an empty name; LinearScan overrides it.
     */
    public String map(Temp temp) {
        return ""; 
    }
}
