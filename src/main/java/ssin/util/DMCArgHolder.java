/*
 * Collects argument types and values in two parallel lists, one pair per setArg call, and returns
 * them as arrays in the order they were set.
 */
package ssin.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数持有者：按顺序保存参数类型与参数值，仅做参数转换（存入与取出）使用
 */
public class DMCArgHolder {
    private List<Class> argt;
    private List<Object> argv;
    public DMCArgHolder() {
        argt = new ArrayList<Class>();
        argv = new ArrayList<Object>();
    }
    
    public void setArg(Class cls, Object value) {
        argt.add(cls);
        argv.add(value);
    }
    
    /**
     * Only setArg adds to these private lists, one entry to each, so in this class the sizes
     * always match and the check passes.
     */
    private boolean valid() {
        if(argt.size() == argv.size()) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns null, not an empty array, when no args were set.
     */
    public Class[] getArgTypes() {
        if(! valid()) {
            return null;
        }
        if(argt.size() == 0) {
            return null;
        }
        int len = argt.size();
        Class[] argTypes = new Class[len];
        for(int i=0; i<len; i++) {
            argTypes[i] = argt.get(i);
        }
        return argTypes;
    }
    /**
     * Like getArgTypes, returns null when no args were set. Index i of both arrays describes the
     * same argument.
     */
    public Object[] getArgValues() {
        if(! valid()) {
            return null;
        }
        if(argv.size() == 0) {
            return null;
        }
        int len = argv.size();
        Object[] argValues = new Object[len];
        for(int i=0; i<len; i++) {
            argValues[i] = argv.get(i);
        }
        return argValues;
    }
}
