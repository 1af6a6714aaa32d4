/*
 * Names jump targets and functions; the no-argument constructor takes sequential names L1, L2 and
 * so on from a shared static counter, and forFun derives a function's label from its symbol.
 */
package garbetra.translate;

import garbetra.symbol.Symbol;

/** 标签 */
public class Label extends Addr {
    public static int Count = 0;
    public String name = "";
    
    // 记录是不是函数的 label
    public boolean forfun = false;

    public Label(){
        this("L"+(++Count));
    }
    public Label(String name){
        this.name = name;
    }


    /** 为函数制造一个Label */
    public static Label forFun(Symbol name){
        // Each call uses up a counter value even when the name is replaced; with Count at 4,
        // function f gets L5_f while main gets cmain.
        Label label = new Label();
        if (name.name.equals("main")){
            label.name = "cmain";
        }else if(name.name.equals("printf") ||
            name.name.equals("malloc") ||
            name.name.equals("scanf")
            ){
            label.name = name.name;
        }else{
            label.name = label.name+"_"+name.name;
        }
        label.forfun = true;
        return label;
    }
    public String toString(){
        return name;
    }
}
