/*
 * Allocates heap memory through a system call and puts the returned address into the temp `addr`.
 * The size can be a constant or a temp. def reports `addr` as written, while use and renaming
 * touch `size` only when it is a Temp.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.main.RegConst;
import garbetra.translate.Addr;
import garbetra.translate.Const;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Malloc extends Interm{
    public Temp addr = null;
    public Addr size = null;

    public Malloc(Temp addr, Addr size){
        this.addr = addr;
        this.size = size;
    }

    @Override
    public String toString(){
        return addr + " = malloc(" + size + ")";
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        // The size goes in RegNames[4] as the syscall argument; a Const is loaded with li, a Temp
        // moved from its register.
        if(size instanceof Const)
            ret.add(new Assem("li $@, %", RegConst.RegNames[4],((Const)size).value));
        if(size instanceof Temp)
            ret.add(new Assem("move $@, %", RegConst.RegNames[4],size));
        // Service 9 is selected in $v0 before the syscall, and the call returns the block's
        // address in $v0.
        ret.add(new Assem("li $v0, 9"));
        ret.add(new Assem("syscall"));
        // The result is copied out at once, before any other code reuses $v0.
        ret.add(new Assem("move @, $v0", addr));
        return ret;
    }

    @Override
    public Set<Temp> def(){
        Set<Temp> set = new HashSet<>();
        set.add(addr);
        return set;
    }

    @Override
    public Set<Temp> use(){
        Set<Temp> set = new HashSet<>();
        if(size instanceof Temp)
            set.add((Temp)size);
        return set;
    }

    @Override
    public void replaceUseTemp(Temp oldt, Temp newt){
        // A Const size is never renamed, because only a Temp operand can match `oldt`.
        if(size instanceof Temp && 
                                size.equals(oldt))
            size = newt;
    }
}
