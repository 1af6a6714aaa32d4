/*
 * A numbered slot in a Level, carrying flags that the translator and optimizer read and a live
 * interval that the analyzer builds. getLiveInterval may be called before the analysis runs. The
 * first call to expandInterval then discards that early interval, so the analysis result never
 * starts at 0 by accident.
 */
package garbetra.translate;

import garbetra.analysis.LiveInterval;

/**
 * A variable or intermediate value. Its memory slot is 4 * index($gp) when level is the global
 * one (depth 0) and 4 * index($sp) in its function's frame otherwise.
 */
public class Temp extends Addr {
    public Level level = null;
    public int index;
    // set for a temp holding an address that an assignment writes through
    public boolean isaddress = false;
    // that address is a char element, written by byte
    public boolean ischar = false;
    // &x was taken of this temp (set by AssignAddress)
    public boolean addressed = false;

    private LiveInterval interval = null;
    // false until findLiveIntervals first reaches this temp
    private boolean found = false;

    public Temp(Level level, int index){
        this.level = level;
        this.index = index;
    }

    /**
     * A global is read and written by every function, and an addressed temp through pointers, so
     * both must keep their value in their slot rather than in a register.
     */
    public boolean inMemory(){
        // For example, a temp of new Level() is global; a temp of new Level(new Level()) is in
        // memory only once addressed.
        return level.depth == 0 || addressed;
    }

    /**
     * Before any interval is found this is a spilled interval at 0, so code printed then goes
     * through memory.
     */
    public LiveInterval getLiveInterval(){
        if (interval == null)
            interval = new LiveInterval(this, 0);
        return interval;
    }

    /**
     * The first call starts a new interval at pos, dropping the one getLiveInterval made up; later
     * calls grow it.
     */
    public void expandInterval(int pos){
        if (!found) {
            interval = new LiveInterval(this, pos);
            found = true;
        } else
            interval.expand(pos);
    }

    public String toString(){
        // Only the index is printed, so temps of different levels can print alike.
        return "t" + index;
    }
}
