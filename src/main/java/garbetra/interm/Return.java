/*
 * Places a function's return value in $v0. The value can be a constant, some other operand, or
 * nothing at all. gen emits no jump, so control leaves the function through separate code such as
 * a Leave. The one-argument constructor builds a return with no value.
 */
package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Addr;
import garbetra.translate.Const;
import garbetra.translate.Level;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Return extends Interm{
    public Level level;
    public Addr addr;

    public Return(Level level){
        // A null `addr` means no value, and in that case toString prints "return null".
        this(level, null);
    }

    public Return(Level level, Addr addr){
        this.level = level;
        this.addr = addr;
    }

    @Override
    public String toString(){
        return "return "+addr;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = new ArrayList<>();
        // A constant goes in with li; any other operand is moved from its register, and a
        // return without a value loads nothing.
        if(addr instanceof Const)
            ret.add(new Assem("li $v0, %", addr));
        else if(addr != null)
            ret.add(new Assem("move $v0, %", addr));
        return ret;
    }

    @Override
    public Set<Temp> use(){
        Set<Temp> set = new HashSet<>();
        // Only a Temp operand is reported as read; a Const or a null value adds nothing.
        if(addr instanceof Temp)
            set.add((Temp)addr);
        return set;
    }

    @Override
    public void replaceUseTemp(Temp oldt, Temp newt){
        // The instanceof check keeps a Const or a null return value from being replaced.
        if((addr instanceof Temp) && addr.equals(oldt))
            addr = newt;
    }
}
