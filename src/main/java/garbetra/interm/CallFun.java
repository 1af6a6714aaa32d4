package garbetra.interm;

import garbetra.assem.Assem;
import garbetra.translate.Label;
import garbetra.translate.Temp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Call whose result, left in $v0 by the callee, goes to dest.
 */
public class CallFun extends Interm{
    public Temp dest = null;
    public Label label = null;
    public List<Temp> params = null;

    public CallFun(Temp dest, Label label, List<Temp> params){
        this.dest = dest;
        this.label = label;
        this.params = params;
    }

    @Override
    public String toString(){
        return dest + " = call " + label + ", params are " + params;
    }

    @Override
    public List<Assem> gen(){
        List<Assem> ret = CallProc.genCall(label, params);
        ret.add(new Assem("move @, $v0", dest));
        return ret;
    }

    @Override
    public Set<Temp> def(){
        Set<Temp> set = new HashSet<>();
        set.add(dest);
        return set;
    }

    @Override
    public Set<Temp> use(){
        Set<Temp> set = new HashSet<>();
        set.addAll(params);
        return set;
    }

    @Override
    public void replaceUseTemp(Temp oldt, Temp newt){
        for(int i = 0;i < params.size();++i)
            if(params.get(i).equals(oldt))
                params.set(i, newt);
    }
}
