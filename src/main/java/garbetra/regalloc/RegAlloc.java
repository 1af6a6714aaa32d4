package garbetra.regalloc;

import garbetra.translate.Temp;

public class RegAlloc {
    /**
     * The default maps every temp to an empty name; LinearScan and DefaultMap override it.
     */
    public String map(Temp temp) {
        return ""; 
    }
}
