package garbetra.translate;

import garbetra.assem.Assem;

import java.util.ArrayList;
import java.util.List;

/** 存储字符串字面量的内容
 * 
 * 在 interm 中，value 存的是字符串字面量的内容，如 "ab"，在程序中本来是 "\"ab\""
 * 
 *      !%: \
 *      .asciiz "%" \
 *      .align 2
 */
public class DataFrag{
    public Label label = null;

    // 字符串的内容 ！注意这个不带引号！
    public String value = null;

    public DataFrag(Label label,String value){
        this.label = label;
        this.value = value;
    }

    // 转化为可在 MIPS 中使用的 Assembly 代码
    public List<Assem> gen(){
        // Emits label, string, then .align 2 so the next data stays word-aligned; quotes are added
        // here, so value must not carry its own.
        List<Assem> result = new ArrayList<Assem>();
        result.add(new Assem("!%:",label));
        result.add(new Assem(".asciiz \"%\"",value));
        result.add(new Assem(".align 2"));
        return result;
    };
}
