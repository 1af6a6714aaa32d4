package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.main.RegConst;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Storage of a size known at compile time, taken from the heap like Malloc.
 */
public class InitArray extends Interm{
    public Temp addr = null;
    public int bytes;

    public InitArray(Temp addr, int bytes){
        this.addr = addr;
        this.bytes = bytes;
    }

    @Override
    public String toString(){
        return addr + " = initarray(" + bytes + ")";
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        ret.add(new Assem("li $%, %", RegConst.RegNames[4], bytes));
        // Service 9 is sbrk, which returns the block's address in $v0.
        ret.add(new Assem("li $v0, 9"));
        ret.add(new Assem("syscall"));
        ret.add(new Assem("move @, $v0", addr));
        return ret;
    }

    @Override
    public Set<Temp> def(){
        Set<Temp> set = new HashSet<>();
        set.add(addr);
        return set;
    }
}
